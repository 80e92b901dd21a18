/*
 * A mutable holder. A new one has empty text and score zero until the setters fill it.
 */
package com.veltanor.smartqi.data;

/**
 * One answer of an NIHSS item: its text and the score it gives.
 */
public class NIHSSAnswerData {
	private String answer;
	private int score;

	public NIHSSAnswerData() {
		answer = "";
		score = 0;
	}

	public void setAnswer(String answer) {
		this.answer = answer;
	}

	public String getAnswer() {
		return answer;
	}

	public void setScore(int score) {
		this.score = score;
	}

	public int getScore() {
		return score;
	}
}
