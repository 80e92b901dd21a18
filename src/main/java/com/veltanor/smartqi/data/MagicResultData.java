/*
 * Plain mutable record of a result id, title and content that start as 0 and empty strings; each
 * getter returns exactly what was last set.
 */
package com.veltanor.smartqi.data;

public class MagicResultData {
	private int rid;
	private String resTitle ;
	private String resContent ;

	
	public MagicResultData(){
		this.rid = 0;
		this.resTitle = "";
		this.resContent = "";
	}
	
	public void setResultId(int rid){
		this.rid = rid;
	}
	
	public void setResultTitle(String resTitle){
		this.resTitle = resTitle;
	}
	
	public void setResultContent(String resContent){
		this.resContent = resContent;
	}
	
	public int getResultId(){
		return rid;
	}
	
	public String getResultTitle(){
		return resTitle;
	}
	
	public String getResultContent(){
		return resContent;
	}
}
