/*
 * Holds one question with its description, an answer count, the index of the selected answer and a
 * public list of answers. It is filled through the setters or the four-argument constructor and
 * read through the getters.
 */
package com.veltanor.smartqi.data;

import java.util.ArrayList;

public class NIHSSDataList {
	private String question;
	private String description;
	private int answerCount;
	private int selected;
	public ArrayList<NIHSSAnswerData> answerList;
	
	public NIHSSDataList(){
		this.question = "";
		this.description = "";
		this.answerCount = 0;
		this.selected = 0;
		this.answerList = new ArrayList<NIHSSAnswerData>();
	}
	
	/**
	 * selected is not a parameter here, so it keeps the int default 0; the answer list is stored
	 * as passed, not copied, and answerCount is not checked against its size.
	 */
	public NIHSSDataList(String question, String description, int answerCount, ArrayList<NIHSSAnswerData> answerList){
		this.question = question;
		this.description = description;
		this.answerCount = answerCount;
		this.answerList = answerList;
		
	}
	
	public void setQuestion(String question){
		this.question = question;
	}
	
	public void setDescription(String description){
		this.description = description;
	}
	
	public void setAnswerCount(int answerCount){
		this.answerCount = answerCount;
	}
	
	public void setSelected(int selected){
		this.selected = selected;
	}
	
	public String getQuestion(){
		return question;
	}
	
	public String getDescription(){
		return description;
	}
	
	public int getAnswerCount(){
		return answerCount;
	}
	
	public int getSelected(){
		return selected;
	}
}
