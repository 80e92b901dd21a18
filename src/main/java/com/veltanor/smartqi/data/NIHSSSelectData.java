/*
 * Pairs which item was selected with that item's score, both starting at 0 until set.
 */
package com.veltanor.smartqi.data;

public class NIHSSSelectData {
	
	private int selected; //어떤 항목을 선택 했는지 
	private int score; //해당 항목의  점수는 얼마인지
	
	public NIHSSSelectData(){
		this.selected = 0;
		this.score = 0;
	}
	
	public void setSelected(int selected){
		this.selected = selected;
	}
	
	public void setScore(int score){
		this.score = score;
	}
	
	
	public int getSelected(){
		return selected;
	}
	
	public int getScore(){
		return score;
	}
}
