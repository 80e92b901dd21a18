/*
 * Carries the account fields received after a successful login: id, password, position and name,
 * plus integer position, hospital and admission type codes. Callers fill it through the setters or
 * the six-argument constructor and read it back through the getters.
 */
package com.veltanor.smartqi.data;

public class LoginData {
	//로그인 성공시 받아오는 데이터들 	
	private String testid;
	private String id;	//아이디
	private String test;
	private String pw;	//비밀번호
	private String position;//직책	
	private String name;//이름
	private int positionCode; //직책 코드
	private int hospitalCode; //병원 코드
	private int admissionType; //병원 입원 타입
	
	/**
	 * Every string starts empty and every code starts at 0, so no getter returns null unless a
	 * setter is given null.
	 */
	public LoginData() {
		this.testid ="";
		this.id = "";
		this.test ="";
		this.pw = "";
		this.position = "";
		this.name = "";
		this.positionCode = 0;
		this.hospitalCode = 0;
		this.admissionType = 0;
	}
	
	/**
	 * Only the six passed fields are assigned here; testid and test stay null and admissionType
	 * stays 0 until set.
	 */
	public LoginData(String id, String pw, String position, String name, int positionCode, int hospitalCode) {
		this.id = id;
		this.pw = pw;
		this.position = position;
		this.name = name;
		this.positionCode = positionCode;
		this.hospitalCode = hospitalCode;
	}
	
	public void setID(String id){
		this.id = id;
	}
	
	public void setPW(String pw){
		this.pw = pw;
	}
	
	public void setPosition(String position){
		this.position = position;
	}
	
	public void setName(String name){
		this.name = name;
	}
	
	public void setPositionCode(int positionCode){
		this.positionCode = positionCode;
	}
	
	public void setHospitalCode(int hospitalCode){
		this.hospitalCode = hospitalCode;
	}
	
	public void setAdmissionType(int type){
		this.admissionType = type;
	}
	
	
	public String getID(){
		return id;
	}
	
	public String getTest(){
		return test;
	}
	
	public String getTestID(){
		return testid;
	}
	
	public String getPW(){
		return pw;
	}
	
	public String getPosition(){
		return position;
	}
	
	public String getName(){
		return name;
	}
	
	public int getPositionCode(){
		return positionCode;
	}
	
	public int getHospitalCode(){
		return hospitalCode;
	}
	
	public int getAdmissionType(){
		return admissionType;
	}
}
