package pl.evderex.player.data.json;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Groups a type description, a message list and a promotion value, as read by Gson.
 */
public class CategoryMessages {
	
	@SerializedName("typeInfo")
	public TypeInfo typeInfo;
	
	@SerializedName("messages")
	public List<Message> messages;
	
	/**
	 * Declared as Object, so Gson fills it with generic maps, lists, strings or numbers that match
	 * whatever JSON arrives.
	 */
	@SerializedName("promotionMessages")
	public Object promotionMessages;

	public CategoryMessages() {
	}

	@Override
	public String toString() {
		return "CategoryMessages [typeInfo=" + typeInfo + ", messages=" + messages + ", promotionMessages="
				+ promotionMessages + "]";
	}
	
	
	
}
