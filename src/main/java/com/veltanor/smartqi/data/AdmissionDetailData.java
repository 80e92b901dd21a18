/*
 * Mutable holder for one admission report: patient details, onset times, treatment and history
 * flags, scores and clinician ids. It is filled field by field through setters and read back
 * through matching getters. Every field starts with a non-null default, so an unset String reads
 * as "" and an unset char flag reads as 'N' rather than null.
 */
package com.veltanor.smartqi.data;

public class AdmissionDetailData
{
	/**
	 * Starts at -1 rather than 0, so a record whose id was never set can be told apart from one
	 * given id 0.
	 */
	private int admission_id = -1;
	private String reportType = "";
	
	//patient
	private String patientName = "";
	/**
	 * age and gender are plain ints that default to 0. The meaning of a gender number is decided
	 * by whoever sets it, and no range is checked.
	 */
	private int age = 0;
	private int gender = 0;
	
	//onset
	private int clearType = 0;
	/**
	 * The time values are kept as Strings exactly as supplied. Nothing here parses or validates
	 * them, so the setters accept any text, including an empty one.
	 */
	private String millisThrom = "";
	private String millisNR = "";
	private String millisLnt = "";
	private String millisFat = "";
	private String millisClear = "";
	private String millisArrival = "";
	
	//stroke 종류
	private String subtype = "";

	//protreatment
	private int nihss = 0;	
	/**
	 * Height and weight default to 0.0f, which cannot be told apart from a zero set on purpose.
	 */
	private float height = 0.0f;
	private float weight = 0.0f;
	/**
	 * Single-character flags that default to 'N'. The setters store any char they are given, with
	 * no check against a fixed set of values.
	 */
	private char cAbcix = 'N';
	private char cUroki = 'N';
	private char cRTpa = 'N';

	//history
	private int prevMrs = 0;
	private char cStroke = 'N';
	private char cHT = 'N';
	private char cDM = 'N';
	private char cHL = 'N';
	private char cSmok = 'N';
	private char cAf = 'N';
	private char cCHD = 'N';

	//treatment
	private char cIV = 'N';
	private char cIA = 'N';
	private char cIVIA = 'N';
	private char cNothing = 'N';
	private char cAnother = 'N';
	private String route = "";
	private String abcd2 = "";
	/** Magic */
	private int magicId = 0;
	private String magic_bypass = "";

	/** Mosaic */
	private String mosaic = "";

	//의사
	private String residentId = "";
	private String specialistId = "";
	private String memo = "";

	//etc
	private String reporterId = "";
	private String regTime = "";

	/**
	 * resultId is a String, unlike the int magicId, so the two result identifiers come in through
	 * different types.
	 */
	private String resultId = "";
	
	public AdmissionDetailData() {}

	/**
	 * Setter and getter names do not always match field names: setAdmissionID writes admission_id,
	 * setIVAIA writes cIVIA, and setNihssScore writes nihss. Trace a field by its accessors.
	 */
	public void setAdmissionID(int admissionID) {
		admission_id = admissionID;
	}
	
	public void setMosaic(String mosaic){this.mosaic=mosaic;}
	public void setAbcd2(String abcd2){this.abcd2=abcd2;}
	
	public void setReportType(String value) {
		reportType = value;
	}
	
	public void setPatientName(String value) {
		patientName = value;
	}

	public void setPatientAge(int value) {
		age = value;
	}
	
	public void setPatientGender(int value) {
		gender = value;
	}

	public void setClearType(int value) {
		clearType = value;
	}

	public void setMillisClear(String value) {
		millisClear = value;
	}

	public void setMillisLnt(String value) {
		millisLnt = value;
	}

	public void setMillisFat(String value) {
		millisFat = value;
	}

	public void setMillisArrival(String value) {
		millisArrival = value;
	}

	public void setMillisNR(String value) {
		millisNR = value;
	}

	public void setMillisThrom(String value) {
		millisThrom = value;
	}

	/**
	 * Stores the score with no range check, so negative or out-of-scale values pass through
	 * unchanged.
	 */
	public void setNihssScore(int nihss) {
		this.nihss = nihss;
	}

	/**
	 * Stores the previous mRS as given, with no range check.
	 */
	public void setPrevious_mRS(int mrs) {
		this.prevMrs = mrs;
	}
	
	public void setSubtype(String value) {
		subtype = value;
	}

	public void setMagicResultID(int resultID) {
		magicId = resultID;
	}

	public void setHeight(float value) {
		height = value;
	}

	public void setWeight(float value) {
		weight = value;
	}

	public void setStroke(char value) {
		cStroke = value;
	}

	public void setHT(char value) {
		cHT = value;
	}

	public void setDM(char value) {
		cDM = value;
	}

	public void setHL(char value) {
		cHL = value;
	}

	public void setSmok(char value) {
		cSmok = value;
	}

	public void setAf(char value) {
		cAf = value;
	}

	public void setCHD(char value) {
		cCHD = value;
	}

	public void setIV(char value) {
		cIV = value;
	}

	public void setIA(char value) {
		cIA = value;
	}

	public void setIVAIA(char value) {
		cIVIA = value;
	}

	public void setNothing(char value) {
		cNothing = value;
	}

	public void setAnother(char value) {
		cAnother = value;
	}

	public void setRTPA(char value) {
		cRTpa = value;
	}

	public void setUrokinase(char value) {
		cUroki = value;
	}

	public void setAbciximab(char value) {
		cAbcix = value;
	}

	public void setRoute(String value) {
		route = value;
	}

	public void setResidentID(String value) {
		residentId = value;
	}

	public void setSpecialistID(String value) {
		specialistId = value;
	}

	public void setMemo(String value) {
		memo = value;
	}

	public void setReporterID(String value) {
		reporterId = value;
	}

	public void setRegTime(String value) {
		regTime = value;
	}

	public void setResultId(String value) {
		resultId = value;
	}
	public void setMagic_bypass(String magic_bypass){this.magic_bypass=magic_bypass;}

	/**
	 * The getters return the stored values directly. A String is null only if null was passed to
	 * its setter.
	 */
	public int getAdmissionID() {
		return admission_id;
	}
	
	public String getAbcd2(){return abcd2;}
	
	public String getMosaic(){return mosaic;}
	
	public String getReportType() {
		return reportType;
	}
	
	public String getPatientName() {
		return patientName;
	}

	public int getPatientAge() {
		return age;
	}
	
	public int getPatientGender() {
		return gender;
	}

	public int getClearType() {
		return clearType;
	}

	public String getMillisClear() {
		return millisClear;
	}
	
	public String getMillisLnt() {
		return millisLnt;
	}

	public String getMillisFat() {
		return millisFat;
	}

	public String getMillisArrival() {
		return millisArrival;
	}

	public String getMillisNR() {
		return millisNR;
	}

	public String getMillisThrom() {
		return millisThrom;
	}

	public int getNihssScore() {
		return nihss;
	}
	
	public int getPrevious_mRS() {
		return prevMrs;
	}

	public String getSubtype() {
		return subtype;
	}
	
	public int getMagicResultID() {
		return magicId;
	}

	public float getHeight() {
		return height;
	}

	public float getWeight() {
		return weight;
	}

	public char getStroke() {
		return cStroke;
	}

	public char getHT() {
		return cHT;
	}

	public char getDM() {
		return cDM;
	}

	public char getHL() {
		return cHL;
	}

	public char getSmok() {
		return cSmok = cSmok;
	}

	public char getAf() {
		return cAf;
	}

	public char getCHD() {
		return cCHD;
	}

	public char getIV() {
		return cIV;
	}

	public char getIA() {
		return cIA; 
	}

	public char getIVAIA() {
		return cIVIA;
	}
	
	public char getNothing() {
		return cNothing;
	}
	
	public char getAnother() {
		return cAnother;
	}
	
	public char getRTPA() {
		return cRTpa;
	}

	public char getUrokinase() {
		return cUroki;
	}
	
	public char getAbciximab() {
		return cAbcix;
	}
	
	public String getRoute() {
		return route;
	}
	
	public String getResidentID() {
		return residentId;
	}
	
	public String getSpecialistID() {
		return specialistId;
	}
	
	public String getMemo() {
		return memo;
	}

	public String getReporterID() {
		return reporterId;
	}
	
	public String getRegTime() {
		return regTime;
	}

	public String getResultId() {
		return resultId;
	}

	public String getMagic_bypass(){return magic_bypass;}
}
