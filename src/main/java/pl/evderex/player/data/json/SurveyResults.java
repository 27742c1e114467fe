/*
 * Holds survey results parsed by Gson: a title plus, for each question, its answers. All classes
 * are Serializable.
 */
package pl.evderex.player.data.json;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class SurveyResults implements Serializable{

	private static final long serialVersionUID = -8952137737807311266L;

	@SerializedName("Id")	public int Id;
	@SerializedName("Title") public String Title;
	/**
	 * Filled from the singular JSON key Question.
	 */
	@SerializedName("Question") public List<SurveyQuestionResult> Questions;
	
	
public static class SurveyQuestionResult implements Serializable{
		
		@SerializedName("Content") public String Content;
		@SerializedName("Answers") public List<SurveyAnswerResult> Answers;
		

	}
	
public static class SurveyAnswerResult implements Serializable{
		/**
		 * The count arrives as a string.
		 */
		@SerializedName("Count") public String count;
		@SerializedName("Content") public String Content;

	}
}
