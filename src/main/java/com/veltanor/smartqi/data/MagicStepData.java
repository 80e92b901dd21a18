/*
 * Records one step entry as four strings (the step, the selection, the answer selection and the
 * step string), each set and read on its own.
 */
package com.veltanor.smartqi.data;

//몇차의 스텝을 선택한 것인지 추가할 데이터들
public class MagicStepData {
	private String step;
	private String select;
	private String ansSelect;
	private String stepString;
	
	/**
	 * Only step and select are initialised to empty; ansSelect and stepString stay null until
	 * their setters run.
	 */
	public MagicStepData(){
		this.step = "";
		this.select = "";
	}
	
	public void setStep(String step){
		this.step = step;
	}
	
	public void setSelect(String select){
		this.select = select;
	}
	
	public void setAnsSelect(String ansSelect){
		this.ansSelect = ansSelect;
	}
	
	public void setStepString(String stepString){
		this.stepString = stepString;
	}
	
	public String getStep(){
		return step;
	}
	
	public String getSelect(){
		return select;
	}
	
	public String getAnsSelect(){
		return ansSelect;
	}
	
	public String getStepString(){
		return stepString;
	}
}
