/*
 * Describes a survey as Gson fills it from JSON whose capitalised keys match the field names. A
 * Survey holds SurveyQuestion objects, and each of those holds SurveyAnswer objects. All three
 * classes implement Serializable, so the whole tree can go through Java serialization.
 */
package pl.evderex.player.data.json;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class Survey implements Serializable{
	
	private static final long serialVersionUID = -8952137737807311266L;
	
	@SerializedName("Id")	public int Id;
	@SerializedName("Title") public String Title;
	@SerializedName("StartDate") public String StartDate;
	@SerializedName("EndDate") public String EndDate;
	@SerializedName("IsPublicated") public boolean IsPublicated;
	@SerializedName("SurveyType") public int SurveyType;
	@SerializedName("Questions") public List<SurveyQuestion> Questions;
	




	@Override
	public String toString() {
		return "Survey [Id=" + Id + ", Title=" + Title + ", StartDate=" + StartDate + ", EndDate=" + EndDate
				+ ", IsPublicated=" + IsPublicated + ", SurveyType=" + SurveyType + ", Questions=" + Questions + "]";
	}



	/**
	 * The nested classes declare no serialVersionUID, so Java computes one from each class's
	 * shape. Adding or renaming a field changes it, and data serialized before the change can then
	 * no longer be read.
	 */
	public static class SurveyQuestion implements Serializable{
		
		@SerializedName("Id") public int Id;
		@SerializedName("Content") public String Content;
		@SerializedName("IsActive") public boolean IsActive;
		@SerializedName("IsCheckbox") public boolean IsCheckbox;
		/**
		 * Nothing here sorts by this value; questions stay in the order of the JSON array.
		 */
		@SerializedName("QuestionOrder") public int QuestionOrder;
		@SerializedName("Answers") public List<SurveyAnswer> Answers;
		

	}
	
	public static class SurveyAnswer implements Serializable{
		@SerializedName("Id") public int Id;
		@SerializedName("Content") public String Content;

	}
	
}
