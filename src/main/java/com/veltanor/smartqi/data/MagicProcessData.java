/*
 * Bundles a data id with a public list of step records and one result record, both created empty
 * by the constructor.
 */
package com.veltanor.smartqi.data;

import java.util.ArrayList;

public class MagicProcessData {
	private int did;
	public ArrayList<MagicStepData> step; //몇번째 스텝으로 이동하는지 데이터를 저장
	public MagicResultData result;	//최종 데이터를 저장
	

	
	public MagicProcessData(){
		this.did = 0;
		this.step = new ArrayList<MagicStepData>();
		this.result = new MagicResultData();
	}
	
	public void setDataId(int did){
		this.did = did;
	}
	
	public int getDataId(){
		return did;
	}
}
