/*
 * Adapts ChatListData entries into chat rows, drawing the logged-in user's own messages in one
 * layout and everyone else's in another. getView caches each row's views in holderList by
 * position. On every call it then hides one of the two layouts and fills the other with sender,
 * text and a timestamp. The timestamp shows only hour and minute when the message falls on the
 * same calendar date as cal, and adds the date otherwise. The logged-in name comes from
 * ApplicationData, which the context's application must be.
 */
package com.veltanor.smartqi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veltanor.smartqi.ApplicationData;
import com.veltanor.smartqi.R;
import com.veltanor.smartqi.data.ChatListData;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Keeps one row view per position, built the first time that position is asked for, in whatever
 * order positions come.
 */
public class ChatListAdapter extends ArrayAdapter<ChatListData> {

    private Context context = null;
    private List<ChatListData> chatList = new ArrayList<ChatListData>();
    private ArrayList<ViewHolder> holderList = new ArrayList<ViewHolder>();
    private ApplicationData appData;
    /**
     * Set when the adapter is created and never moved, so "today" for the date comparison is the
     * date at construction.
     */
    Calendar cal = Calendar.getInstance();
    /**
     * Shared across rows and reset from each message's millis in getView; it is only used within
     * one call.
     */
    Calendar calMsg = Calendar.getInstance();

    public ChatListAdapter(Context context, int layoutResourceId, List<ChatListData> objects) {
        super(context, layoutResourceId, objects);
        this.context = context;
        this.chatList = objects;
    }

    @Override
    public int getCount() {
        return chatList.size();
    }

    @Override
    public ChatListData getItem(int position) {

        return chatList.get(position);
    }

    @Override
    public long getItemId(int position) {

        return 0;
    }

    public List<ChatListData> getItemList() {
        return chatList;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The cast requires the app's Application class to be ApplicationData, and mLoginData must
        // be set before rows are drawn.
        appData = (ApplicationData) context.getApplicationContext();
        ViewHolder holder;

        while (holderList.size() <= position)
            holderList.add(null);
        if (holderList.get(position) == null) {

            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.chat_list_item, parent,false);

            holder = new ViewHolder();

            holder.ll_chat1 = (LinearLayout) convertView.findViewById(R.id.ll_caht1);
            holder.ll_chat2 = (LinearLayout) convertView.findViewById(R.id.ll_chat2);

            holder.tv_ChatName = (TextView) convertView.findViewById(R.id.tv_ChatName);
            holder.tv_ChatName2 = (TextView) convertView.findViewById(R.id.tv_ChatName2);

            holder.tv_Chat = (TextView) convertView.findViewById(R.id.tv_Chat);
            holder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);

            holder.tv_Chat2 = (TextView) convertView.findViewById(R.id.tv_Chat2);
            holder.tv_date2 = (TextView) convertView.findViewById(R.id.tv_date2);

            holder.convertView = convertView;
            holderList.set(position, holder);

        } else {
            holder = holderList.get(position);
        }

        // convertView에 값 삽입
        ChatListData data = chatList.get(position);

        // getMillis must return a decimal epoch-millisecond string, or Long.parseLong throws.
        calMsg.setTimeInMillis(Long.parseLong(data.getMillis()));

        // Dates are built as year.month.day, with Calendar's 0-based month shifted to 1-based, and
        // the two strings are compared for equality only.
        String timeNow = cal.get(Calendar.YEAR) + "." +
                Integer.toString(cal.get(Calendar.MONTH)+1) + "." + cal.get(Calendar.DATE);
        String timeMsg = calMsg.get(Calendar.YEAR) + "." +
                Integer.toString(calMsg.get(Calendar.MONTH)+1) + "." + calMsg.get(Calendar.DATE);

        String time;

        // Messages from another day also show their date
        if(timeMsg.compareTo(timeNow) != 0)
        {
            time =  timeMsg + " " + calMsg.get(Calendar.HOUR_OF_DAY) + ":" + calMsg.get(Calendar.MINUTE);
        }else{
            // Minutes are not zero-padded, so 14:07 is written as 14:7.
            time =  calMsg.get(Calendar.HOUR_OF_DAY) + ":" + calMsg.get(Calendar.MINUTE);
        }

        // Matching is by name: any entry whose name equals the logged-in user's name uses the
        // ll_chat2 layout.
        if(data.getName().equals(appData.mLoginData.getName()))
        {
            // Both visibilities are set on every call, because the entry at a cached position can
            // change between calls.
            holder.ll_chat1.setVisibility(View.GONE);
            holder.ll_chat2.setVisibility(View.VISIBLE);

            holder.tv_ChatName2.setText(data.getName());
            holder.tv_Chat2.setText(data.getChat());
            holder.tv_date2.setText(time);

        }else
        {
            holder.ll_chat1.setVisibility(View.VISIBLE);
            holder.ll_chat2.setVisibility(View.GONE);
            holder.tv_ChatName.setText(data.getName());
            holder.tv_Chat.setText(data.getChat());
            holder.tv_date.setText(time);
        }
        return holder.convertView;

    }

    public class ViewHolder {

        public LinearLayout ll_chat1;
        public LinearLayout ll_chat2;

        public TextView tv_ChatName;
        public TextView tv_ChatName2;
        public TextView tv_Chat;
        public TextView tv_date;
        public TextView tv_Chat2;
        public TextView tv_date2;

        public View convertView;
    }
}
