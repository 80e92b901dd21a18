/*
 * Groups an answer id, type and count with a public list of answer strings; everything starts at 0
 * or empty.
 */
package com.veltanor.smartqi.data;

import java.util.ArrayList;

public class MagicAnswerData {
	private int aid = 0; //answer id
	private int type = 0; //answer type
	/**
	 * count is set on its own and is not kept equal to answerList.size().
	 */
	private int count = 0; //answer count
	public ArrayList<String> answerList;	//answer 리스트
	
	public MagicAnswerData(){
		this.aid = 0;
		this.type = 0;
		this.count = 0;
		this.answerList = new ArrayList<String>();
	}
	
	public void setAnswerId(int aid){
		this.aid = aid;
	}
	
	public void setAnswerType(int type){
		this.type = type;
	}
	
	public void setAnswerCount(int count){
		this.count = count;
	}
	
	public int getAnswerId(){
		return aid;
	}
	
	public int getAnswerType(){
		return type;
	}
	
	public int getAnswerCount(){
		return count;
	}
}
