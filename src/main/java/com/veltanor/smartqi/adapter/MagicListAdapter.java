/*
 * Shows admission records as list rows, each with a date block, patient details, the responsible
 * staff name, a registration time and the reporter. getView builds one row per position the first
 * time that position is asked for and keeps its ViewHolder in holderList. On every call it rebinds
 * that row from the AdmissionDetailData at that position and from the shared ApplicationData,
 * which supplies the login data and the doctor list. It then calls initViewSize, which scales the
 * row from a 720x1280 layout to the real display once per row, guarded by the holder's scaled
 * flag. getDayOfWeek turns a Calendar day-of-week number into the label shown under the day.
 */
package com.veltanor.smartqi.adapter;

import android.content.Context;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veltanor.smartqi.ApplicationData;
import com.veltanor.smartqi.R;
import com.veltanor.smartqi.data.AdmissionDetailData;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * The list given to the constructor is kept as admission. getCount, getItem and getView read it
 * directly, so the row count follows that list's current size.
 */
public class MagicListAdapter extends ArrayAdapter<AdmissionDetailData> {

    /**
     * Used by initViewSize to reach the window service and read the display size.
     */
    private Context context;
    private List<AdmissionDetailData> admission = new ArrayList<AdmissionDetailData>();
    /**
     * Index i holds the holder for position i, or null while that position has not been shown.
     */
    private ArrayList<ViewHolder> holderList = new ArrayList<ViewHolder>();
    /**
     * Application-wide object read by getView for the admission type, the reporter name and the
     * doctor list used to look up the staff name.
     */
    private ApplicationData appData;

    public MagicListAdapter(Context context, int textViewResourceId, List<AdmissionDetailData> objects) {
        super(context, textViewResourceId, objects);
        this.context = context;
        admission = objects;
        // The cast requires the application context to be an ApplicationData; any other type
        // throws ClassCastException here.
        appData = (ApplicationData)context.getApplicationContext();
    }
    @Override
    public int getCount() {
        return this.admission.size();
    }
    @Override
    public AdmissionDetailData getItem(int index) {
        return this.admission.get(index);
    }
    @Override
    public long getItemId(int position) {
        // Every position reports the same id, 0.
        return 0;
    }
    /**
     * Returns the adapter's own list, not a copy, so edits made through it change what getCount
     * and getView see.
     */
    public List<AdmissionDetailData> getItemList(){
        return admission;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A row is built the first time its position is asked for, in any order. Any position
        // already built is served from the cache.
        while(holderList.size() <= position) holderList.add(null);
        if(holderList.get(position) == null){
            LayoutInflater vi =
                    (LayoutInflater)getContext().getSystemService(
                            Context.LAYOUT_INFLATER_SERVICE);
            // The convertView passed in by the list is not reused. Each new position gets a
            // freshly inflated row, and the cached holder.convertView is what gets returned.
            convertView = vi.inflate(R.layout.magic_list_item,parent,false);

            holder = new ViewHolder();
            holder.llMain = (LinearLayout) convertView.findViewById(R.id.AdmissionListAdapterMainLinear);
            holder.llDate = (LinearLayout) convertView.findViewById(R.id.AdmissionListAdapterDateLinear);
            holder.tvYear = (TextView) convertView.findViewById(R.id.AdmissionListAdapterYearMonthTextView);
            holder.llDay = (LinearLayout) convertView.findViewById(R.id.AdmissionListAdapterDayLinear);
            holder.tvDayOfMonth = (TextView) convertView.findViewById(R.id.AdmissionListAdapterDayOfMonthTextView);
            holder.tvDayOfWeek = (TextView) convertView.findViewById(R.id.AdmissionListAdapterDayOfWeekTextView);

            holder.llInfo = (LinearLayout) convertView.findViewById(R.id.AdmissionListAdapterInfoLinear);
            holder.tvName = (TextView) convertView.findViewById(R.id.AdmissionListAdapterPatientNameTextView);
            holder.tvGender = (TextView) convertView.findViewById(R.id.AdmissionListAdapterGenderTextView);
            holder.tvAge = (TextView) convertView.findViewById(R.id.AdmissionListAdapterAgeTextView);
            holder.tvSubtype = (TextView) convertView.findViewById(R.id.AdmissionListAdapterSubtypeTextView);
            holder.tvNihss = (TextView) convertView.findViewById(R.id.AdmissionListAdapterNIHSSTextView);
            holder.tvStaff = (TextView) convertView.findViewById(R.id.AdmissionListAdapterSpecialistTextView);

            holder.llSend = (LinearLayout) convertView.findViewById(R.id.AdmissionListAdapterSendLinear);
            holder.tvRegiTime = (TextView) convertView.findViewById(R.id.AdmissionListAdapterRegTimeTextView);
            holder.tvReporter= (TextView) convertView.findViewById(R.id.AdmissionListAdapterReporterTextView);
            // Keeping the root view in the holder lets later calls for this position return the
            // same row without inflating it again.
            holder.convertView = convertView;

            holderList.set(position, holder);
        }else{
            holder = holderList.get(position);
        }
        AdmissionDetailData data = admission.get(position); //해당 position의 환자데이터를 가져옴

        // c starts at the current time. Any parse failure below is swallowed, and the row then
        // shows the current date.
        Calendar c = Calendar.getInstance();

        // For admission type 1 the date comes from getMillisArrival; otherwise it comes from
        // getMillisFat. Every branch parses with the dotted year.month.day.hour.minute pattern.
        if(appData.mLoginData.getAdmissionType() == 1){
            // clearType does not change which field is parsed; both branches read the arrival time
            // with the same pattern.
            if(data.getClearType() == 1){

                SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd.HH.mm");
                try {
                    Date date = sdf.parse(data.getMillisArrival());
                    Calendar mc = Calendar.getInstance();
                    mc.setTime(date);
                    Log.e("xxxxxxxxdata.getabcd2", data.getAbcd2()+"");
                    c.setTimeInMillis(mc.getTimeInMillis());
                } catch (Exception e) {
                }
            }else{

                SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd.HH.mm");
                try {
                    Log.e("xxxxxxxxdata.getabcd2", data.getAbcd2()+"");
                    Date date = sdf.parse(data.getMillisArrival());
                    Calendar mc = Calendar.getInstance();
                    mc.setTime(date);
                    c.setTimeInMillis(mc.getTimeInMillis());
                } catch (Exception e) {
                }
            }
        }else{
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd.HH.mm");
            try {
                Log.e("xxxxxxxxdata.getabcd2", data.getAbcd2()+"");
                Date date = sdf.parse(data.getMillisFat());
                Calendar mc = Calendar.getInstance();
                mc.setTime(date);
                c.setTimeInMillis(mc.getTimeInMillis());
            } catch (Exception e) {
            }
        }

        // MONTH is zero-based, so 1 is added and a single digit gets a leading zero. MONTH 2 gives
        // "03" and MONTH 10 gives "11", and the year is joined to it as "year.MM".
        int month = c.get(Calendar.MONTH); //월
        String strMonth="";
        if(month+1<10)
        {
            strMonth = "0"+(month+1);
        }
        else
        {
            strMonth = Integer.toString(month+1);
        }
        String shownDate = Integer.toString(c.get(Calendar.YEAR))+"."+strMonth;
        holder.tvYear.setText(shownDate);
        // The day of the month is not padded, so the 7th shows as "7".
        holder.tvDayOfMonth.setText(Integer.toString(c.get(Calendar.DAY_OF_MONTH)));
        holder.tvDayOfWeek.setText(this.getDayOfWeek(c.get(Calendar.DAY_OF_WEEK)));

        holder.tvName.setText(data.getPatientName());
        // Gender code 1 shows "남"; any other value shows "여".
        if(data.getPatientGender()==1){
            holder.tvGender.setText("남");
        }else{
            holder.tvGender.setText("여");
        }
        holder.tvAge.setText( Integer.toString(data.getPatientAge()));
        holder.tvSubtype.setText(data.getSubtype());
        holder.tvNihss.setText("NIHSS: "+Integer.toString(data.getNihssScore()));
        String staff="";
        // Linear search of the doctor list for the entry whose ID equals the record's specialist
        // ID, where the first match wins. With no match, staff stays empty and the label shows
        // only its prefix.
        for(int i=0; i<appData.mDoctorData.size() ;i++){
            if(data.getSpecialistID().compareTo(appData.mDoctorData.get(i).getID())==0)
            {
                staff = appData.mDoctorData.get(i).getName();
                break;
            }
        }
        holder.tvStaff.setText("담당 Staff : "+staff);

        // The registration time is read with an AM/PM marker (a) and a 12-hour hour (h) in the
        // default locale. The same formatter is then switched to 24-hour HH:mm, so 3:05:00 in the
        // afternoon shows as "15:05".
        SimpleDateFormat input = new SimpleDateFormat();
        input.applyPattern("yyyy-MM-dd a h:mm:ss");
        Date convertDay = null;
        try {
            convertDay = input.parse(data.getRegTime());
        } catch (ParseException e) {
            e.printStackTrace();
        }

        input.applyPattern("HH:mm");
        // When parsing fails the text is not set, so a cached row keeps whatever time it showed
        // before.
        if(convertDay != null){
            holder.tvRegiTime.setText(input.format(convertDay));
        }
        // The reporter is the logged-in user's name, so it is the same on every row.
        String reporter  = appData.mLoginData.getName();
        holder.tvReporter.setText(reporter);
        // Runs on every getView, but it only changes a row's sizes the first time.
        this.initViewSize(holder);
        return holder.convertView;
    }
    /**
     * The scale factors are the display size over a 720x1280 reference; on a 1080x1920 display
     * both are 1.5. Widths, horizontal padding and text sizes use the width factor, and heights
     * and vertical padding use the height factor, each rounded up with Math.ceil. A display of
     * exactly 720x1280 leaves the row untouched.
     */
    public void initViewSize(ViewHolder holder){
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        int disWidth = display.getWidth();
        int disHeight = display.getHeight();
        float scaleWidth;
        float scaleHeight;

        scaleWidth = ((float)disWidth) / 720;
        scaleHeight = ((float)disHeight) / 1280;

        if(disWidth != 720 || disHeight != 1280){
            // A date block height of 180 marks an unscaled row, and scaled records that this row
            // was scaled (the height stays 180 when the height factor is 1), so later getView
            // calls on the same cached row skip this block rather than scaling twice.
            if(holder.llDate.getLayoutParams().height == 180 && !holder.scaled){
                holder.scaled = true;
                float valueF;
                int valueI;
                int valueRight, valueTop;

                // Only the left and top paddings are read. After scaling they are reused for right
                // and bottom, so a left padding of 20 becomes 30 on both sides at factor 1.5.
                valueRight = holder.llMain.getPaddingLeft();
                valueTop = holder.llMain.getPaddingTop();

                valueRight = (int)Math.ceil(valueRight*scaleWidth);
                valueTop = (int)Math.ceil(valueTop*scaleHeight);

                holder.llMain.setPadding(valueRight, valueTop, valueRight, valueTop);
                holder.llDate.getLayoutParams().width = (int)Math.ceil(holder.llDate.getLayoutParams().width*scaleWidth);
                // At height factor 1.5 a date block height of 180 becomes 270.
                holder.llDate.getLayoutParams().height = (int)Math.ceil(holder.llDate.getLayoutParams().height*scaleHeight);
                //연도, 일, 요일
                valueF = (float)Math.ceil(holder.tvYear.getTextSize()*scaleWidth);
                holder.tvYear.getLayoutParams().height = (int)Math.ceil(holder.tvYear.getLayoutParams().height*scaleHeight);
                holder.tvYear.setTextSize(TypedValue.COMPLEX_UNIT_PX, valueF);
                // Only llDay's top padding is scaled and kept; its left, right and bottom padding
                // are set to 0.
                valueI = (int)Math.ceil(holder.llDay.getPaddingTop()*scaleHeight);
                holder.llDay.setPadding(0, valueI, 0, 0);	//padding top
                valueF = (float)Math.ceil(holder.tvDayOfMonth.getTextSize()*scaleWidth);
                holder.tvDayOfMonth.getLayoutParams().height = (int)Math.ceil(holder.tvDayOfMonth.getLayoutParams().height*scaleHeight);
                holder.tvDayOfMonth.setTextSize(TypedValue.COMPLEX_UNIT_PX, valueF);
                valueF = (float)Math.ceil(holder.tvDayOfWeek.getTextSize()*scaleWidth);
                holder.tvDayOfWeek.getLayoutParams().height = (int)Math.ceil(holder.tvDayOfWeek.getLayoutParams().height*scaleHeight);
                holder.tvDayOfWeek.setTextSize(TypedValue.COMPLEX_UNIT_PX, valueF);
                //환자정보
                valueF = (float)Math.ceil(holder.tvName.getTextSize()*scaleWidth);
                holder.tvName.setTextSize(TypedValue.COMPLEX_UNIT_PX, valueF);
                valueF = (float)Math.ceil(holder.tvGender.getTextSize()*scaleWidth);
                holder.tvGender.setTextSize(TypedValue.COMPLEX_UNIT_PX, valueF);
                valueF = (float)Math.ceil(holder.tvAge.getTextSize()*scaleWidth);
                holder.tvAge.setTextSize(TypedValue.COMPLEX_UNIT_PX, valueF);
                valueF = (float)Math.ceil(holder.tvSubtype.getTextSize()*scaleWidth);
                holder.tvSubtype.setTextSize(TypedValue.COMPLEX_UNIT_PX, valueF);
                valueF = (float)Math.ceil(holder.tvNihss.getTextSize()*scaleWidth);
                holder.tvNihss.setTextSize(TypedValue.COMPLEX_UNIT_PX, valueF);
                valueF = (float)Math.ceil(holder.tvStaff.getTextSize()*scaleWidth);
                holder.tvStaff.setTextSize(TypedValue.COMPLEX_UNIT_PX, valueF);

                //발신
                valueF = (float)Math.ceil(holder.tvRegiTime.getTextSize()*scaleWidth);
                holder.tvRegiTime.setTextSize(TypedValue.COMPLEX_UNIT_PX, valueF);
                valueF = (float)Math.ceil(holder.tvReporter.getTextSize()*scaleWidth);
                holder.tvReporter.setTextSize(TypedValue.COMPLEX_UNIT_PX, valueF);
                // llSend's scaled left padding goes on both sides, and its scaled top padding,
                // held in valueRight, goes on top and bottom.
                holder.llSend.getLayoutParams().width = (int)Math.ceil(holder.llSend.getLayoutParams().width*scaleWidth);
                valueI = (int)Math.ceil(holder.llSend.getPaddingLeft()*scaleWidth);
                valueRight = (int)Math.ceil(holder.llSend.getPaddingTop()*scaleHeight);
                holder.llSend.setPadding(valueI, valueRight, valueI, valueRight);
            }
        }
    }
    /**
     * Maps Calendar.DAY_OF_WEEK values, from 1 (Sunday) to 7 (Saturday), to Korean weekday names.
     * Any other value returns an empty string.
     */
    public String getDayOfWeek(int nth){
        String strDayOfWeek = "";
        switch(nth){
            case 1:
                strDayOfWeek = "일요일";
                break;
            case 2:
                strDayOfWeek = "월요일";
                break;
            case 3:
                strDayOfWeek = "화요일";
                break;
            case 4:
                strDayOfWeek = "수요일";
                break;
            case 5:
                strDayOfWeek = "목요일";
                break;
            case 6:
                strDayOfWeek = "금요일";
                break;
            case 7:
                strDayOfWeek = "토요일";
                break;
        }
        return strDayOfWeek;
    }
    /**
     * Holds the views of one inflated row so that getView and initViewSize reach them without
     * calling findViewById again. holderList keeps one holder per shown position.
     */
    public class ViewHolder {
        public View convertView;
        public LinearLayout llMain;
        public LinearLayout llDate;
        public TextView tvYear;
        public LinearLayout llDay;
        public TextView tvDayOfMonth;
        public TextView tvDayOfWeek;

        public LinearLayout llInfo;
        public TextView tvName;
        public TextView tvGender;
        public TextView tvAge;
        public TextView tvEnd;
        public TextView tvSubtype;
        public TextView tvNihss;
        public TextView tvStaff;

        public LinearLayout llSend;
        public TextView tvRegiTime;
        public TextView tvReporter;
        /**
         * Stays false until initViewSize scales this row, then stays true for the row's life.
         */
        public boolean scaled;
    }
}
