/*
 * Gson model grouping a list of Message items with a TypeInfo and an untyped promotionMessages
 * value.
 */
package pl.mivelio.evderex.data.json;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import pl.evderex.player.data.json.TypeInfo;

public class CategoryMessages {
	@SerializedName("typeInfo")
	public TypeInfo typeInfo;

	@SerializedName("messages")
	public List<Message> messages;

	/**
	 * Declared as Object, so Gson fills it with generic maps, lists, strings or numbers that
	 * follow the JSON shape.
	 */
	@SerializedName("promotionMessages")
	public Object promotionMessages;

	@Override
	public String toString() {
		return "CategoryMessages [typeInfo=" + typeInfo + ", messages=" + messages + ", promotionMessages=" + promotionMessages + "]";
	}
}
