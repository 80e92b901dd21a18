package com.veltanor.smartqi.data;

/**
 * One question node in a yes/no/neutral flow. Each choice has three parts, read through matching
 * getters: the button text (str*), the step to move to (next*) and the value to store (ans*).
 */
public class MagicData {

	
	private int mid;  //magic index
	private String step; //현재 스텝
	private String stepString; //몇 번째 스텝인지
	private String nextYes; // 예를 선택했을 때 이동할 스텝
	private String strYes; // string 예 버튼
	private String nextNo; // 아니요 선택했을 때 이동할 스텝
	private String strNo; // string 아니오 버튼
	private String nextNeutral; // 중립을 선택했을 때 이동할 스텝
	private String strNeutral; // string 중립 버튼
	private String question; //질문
	/**
	 * The ans* values are plain ints taken as given; 0 is also the default for a choice that was
	 * never set.
	 */
	private int ansYes; //예를 선택했을 때 저장할 값
	private int ansNo; // 아니요를 선택했을 때 저장할 값
	private int ansNeutral; //중립을 선택했을 때 저장할 값
	private String questionDescTitle; // 질문 비활성 버튼 제목
	private String questionDesc;	 //질문 비활성 버튼 설명
	
	/**
	 * Every string starts empty and every stored value starts at 0. A choice that is never filled
	 * therefore reads as empty text with value 0, not null.
	 */
	public MagicData(){
		this.mid = 0;  
		this.step = ""; 
		this.stepString = "";
		this.nextYes = ""; 
		this.strYes = "";
		this.nextNo = "";
		this.strNo = "";
		this.nextNeutral = "";
		this.strNeutral = ""; 
		this.question = "";
		this.ansYes = 0;
		this.ansNo = 0;
		this.ansNeutral = 0;
		this.questionDescTitle="";
		this.questionDesc = "";
	}
	
	public void setMid(int mid){
		this.mid = mid;
	}
	
	//현재 Question이 어떤것인지 step으로 알려줌
	public void setStep(String step){
		this.step = step;
	}
	
	//몇번째  step인지 count개념 ex) 3, 5, 7, 10 ...
	public void setStepString(String stepString){
		// The count is kept as a String, so a value such as "10" arrives here as text.
		this.stepString = stepString;
	}
	
	//yes 했을 경우 다음 question으로 이동할 Question 명
	public void setNextYes(String nextYes){
		this.nextYes = nextYes;
	}
	
	//yes  버튼 string
	public void setStringYes(String strYes){
		this.strYes = strYes;
	}
	
	//no 했을 경우 다음 question으로 이동할 Question 명
	public void setNextNo(String nextNo){
		this.nextNo = nextNo;
	}
	
	//no 버튼 string
	public void setStringNo(String strNo){
		this.strNo = strNo;
	}
	
	//neutral 했을 경우 다음 question으로 이동할 Question 명 
	public void setNextNeutral(String nextNeutral){
		this.nextNeutral = nextNeutral;
	}
	
	//neutral 버튼 string   
	public void setStringNeutral(String strNeutral){
		this.strNeutral = strNeutral;
	}
	
	//yes answer count (예 버튼 해당 answer id)
	public void setAnswerYes(int ansYes){
		this.ansYes = ansYes;
	}
	
	//no answer count (아니오 버튼 해당 answer id)
	public void setAnswerNo(int ansNo){
		this.ansNo = ansNo;
	}
	
	//neutral answer count (중립 버튼 해당 answer id)
	public void setAnswerNeutral(int ansNeutral){
		this.ansNeutral = ansNeutral;
	}
	
	public void setQuestion(String question){
		this.question = question;
	}
	
	//질문 비활성 버튼 제목 string
	public void setQuestionDescriptionTitle(String questionDescTitle){
		this.questionDescTitle = questionDescTitle;
	}
	
	//질문 비활성 버튼 체크박스 설명 string
	public void setQuestionDescription(String questionDesc){
		this.questionDesc = questionDesc;
	}
	
	
	public int getMid(){
		return mid;
	}
	
	public String getStep(){
		return step;
	}
	public String getStepString(){
		return stepString;
	}
	
	public String getNextYes(){
		return nextYes;
	}
	
	public String getStringYes(){
		return strYes;
	}
	public String getNextNo(){
		return nextNo;
	}
	
	public String getStringNo(){
		return strNo;
	}
	
	public String getNextNeutral(){
		return nextNeutral;
	}
	public String getStringNeutral(){
		return strNeutral;
	}
	
	public int getAnswerYes(){
		return ansYes;
	}
	public int getAnswerNo(){
		return ansNo;
	}
	public int getAnswerNeutral(){
		return ansNeutral;
	}
	
	public String getQuestion(){
		return question;
	}
	
	public String getQuestionDescriptionTitle(){
		return questionDescTitle;
	}
	public String getQuestionDescription(){
		return questionDesc;
	}
	
}
