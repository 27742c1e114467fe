/*
 * Holds localized interface strings read from JSON: month names, full and short weekday names,
 * action words, and captions for channel and program screens. No field carries @SerializedName, so
 * Gson reads each one from the JSON key equal to the field name, such as "mondayShort". The
 * getters and setters just read and write single fields. fillMissingLabels walks every declared
 * field by reflection and copies values from another Labels object into the empty ones, which is
 * how Language merges in a fallback language.
 */
package pl.evderex.player.data.json;

import java.lang.reflect.Field;

/**
 * Every declared field must stay a String. fillMissingLabels casts each one to String and does not
 * catch ClassCastException, so adding a field of another type would make that method throw.
 */
public class Labels {
	/**
	 * One field per month. Renaming a field changes the JSON key Gson reads for it, and the field
	 * fillMissingLabels fills.
	 */
	private String january;
	private String february;
	private String march;
	private String april;
	private String may;
	private String june;
	private String july;
	private String august;
	private String september;
	private String october;
	private String november;
	private String december;

	/**
	 * Where a field is declared has no effect: Gson matches fields by name, and fillMissingLabels
	 * handles each field on its own.
	 */
	private String sunday;

	/**
	 * Full and short weekday names use separate keys, so a language may supply one form without
	 * the other and get the missing one from the default.
	 */
	private String monday;
	private String mondayShort;
	private String tuesday;
	private String tuesdayShort;
	private String wednesday;
	private String wednesdayShort;
	private String thursday;
	private String thursdayShort;
	private String friday;
	private String fridayShort;
	private String saturday;
	private String saturdayShort;
	private String sundayShort;

	/**
	 * Captions for watching, listening and showing more.
	 */
	private String watch;
	private String listen;
	private String seeMore;

	private String channelSchedule; // == Ramowka
	private String channelSimmilar;
	private String channelProgram;
	private String channelPlay;
	private String channelFullSchedule;
	private String programDetailsAbout;
	private String programDetailsPrevious;
	
	private String onTheAir;

	public String getJuly() {
		return july;
	}

	public void setJuly(String july) {
		this.july = july;
	}

	public String getTuesday() {
		return tuesday;
	}

	public void setTuesday(String tuesday) {
		this.tuesday = tuesday;
	}

	public String getApril() {
		return april;
	}

	public void setApril(String april) {
		this.april = april;
	}

	public String getOctober() {
		return october;
	}

	public void setOctober(String october) {
		this.october = october;
	}

	public String getChannelSimmilar() {
		return channelSimmilar;
	}

	public void setChannelSimmilar(String channelSimmilar) {
		this.channelSimmilar = channelSimmilar;
	}

	public String getSaturday() {
		return saturday;
	}

	public void setSaturday(String saturday) {
		this.saturday = saturday;
	}

	public String getFebruary() {
		return february;
	}

	public void setFebruary(String february) {
		this.february = february;
	}

	public String getAugust() {
		return august;
	}

	public void setAugust(String august) {
		this.august = august;
	}

	public String getMay() {
		return may;
	}

	public void setMay(String may) {
		this.may = may;
	}

	public String getMonday() {
		return monday;
	}

	public void setMonday(String monday) {
		this.monday = monday;
	}

	public String getChannelSchedule() {
		return channelSchedule;
	}

	public void setChannelSchedule(String channelSchedule) {
		this.channelSchedule = channelSchedule;
	}

	public String getWednesday() {
		return wednesday;
	}

	public void setWednesday(String wednesday) {
		this.wednesday = wednesday;
	}

	public String getProgramDetailsPrevious() {
		return programDetailsPrevious;
	}

	public void setProgramDetailsPrevious(String programDetailsPrevious) {
		this.programDetailsPrevious = programDetailsPrevious;
	}

	public String getChannelPlay() {
		return channelPlay;
	}

	public void setChannelPlay(String channelPlay) {
		this.channelPlay = channelPlay;
	}

	public String getChannelProgram() {
		return channelProgram;
	}

	public void setChannelProgram(String channelProgram) {
		this.channelProgram = channelProgram;
	}

	public String getJanuary() {
		return january;
	}

	public void setJanuary(String january) {
		this.january = january;
	}

	public String getThursday() {
		return thursday;
	}

	public void setThursday(String thursday) {
		this.thursday = thursday;
	}

	public String getProgramDetailsAbout() {
		return programDetailsAbout;
	}

	public void setProgramDetailsAbout(String programDetailsAbout) {
		this.programDetailsAbout = programDetailsAbout;
	}

	public String getFriday() {
		return friday;
	}

	public void setFriday(String friday) {
		this.friday = friday;
	}

	public String getMarch() {
		return march;
	}

	public void setMarch(String march) {
		this.march = march;
	}

	public String getChannelFullSchedule() {
		return channelFullSchedule;
	}

	public void setChannelFullSchedule(String channelFullSchedule) {
		this.channelFullSchedule = channelFullSchedule;
	}

	public String getJune() {
		return june;
	}

	public void setJune(String june) {
		this.june = june;
	}

	public String getNovember() {
		return november;
	}

	public void setNovember(String november) {
		this.november = november;
	}

	public String getSeptember() {
		return september;
	}

	public void setSeptember(String september) {
		this.september = september;
	}

	public String getDecember() {
		return december;
	}

	public void setDecember(String december) {
		this.december = december;
	}

	public String getSunday() {
		return sunday;
	}

	public void setSunday(String sunday) {
		this.sunday = sunday;
	}

	public String getMondayShort() {
		return mondayShort;
	}

	public void setMondayShort(String mondayShort) {
		this.mondayShort = mondayShort;
	}

	public String getTuesdayShort() {
		return tuesdayShort;
	}

	public void setTuesdayShort(String tuesdayShort) {
		this.tuesdayShort = tuesdayShort;
	}

	public String getWednesdayShort() {
		return wednesdayShort;
	}

	public void setWednesdayShort(String wednesdayShort) {
		this.wednesdayShort = wednesdayShort;
	}

	public String getThursdayShort() {
		return thursdayShort;
	}

	public void setThursdayShort(String thursdayShort) {
		this.thursdayShort = thursdayShort;
	}

	public String getFridayShort() {
		return fridayShort;
	}

	public void setFridayShort(String fridayShort) {
		this.fridayShort = fridayShort;
	}

	public String getSaturdayShort() {
		return saturdayShort;
	}

	public void setSaturdayShort(String saturdayShort) {
		this.saturdayShort = saturdayShort;
	}

	public String getSundayShort() {
		return sundayShort;
	}

	public void setSundayShort(String sundayShort) {
		this.sundayShort = sundayShort;
	}

	public String getOnTheAir() {
		return onTheAir;
	}

	public void setOnTheAir(String onTheAir) {
		this.onTheAir = onTheAir;
	}

	/**
	 * Iterate through all labels and fill those that are empty with those from
	 * provided Label object.
	 * 
	 * @param labels
	 *            the labels
	 */
	public void fillMissingLabels(Labels labels) {
		// getDeclaredFields returns only the fields written in this class, not inherited ones, in
		// no guaranteed order. Order does not matter because each field is handled on its own.
		for (Field field : Labels.class.getDeclaredFields()) {
			// Needed because every field is private. Without it, get and set would throw
			// IllegalAccessException, the catch below would swallow it, and nothing would be
			// filled.
			field.setAccessible(true);
			try {
				// Only the receiver's empty fields are replaced, and filled ones are kept.
				// Example: if this.monday is "" and labels.monday is "Mon", monday becomes "Mon";
				// if this.monday were already "Mo", it stays. A null labels argument throws
				// NullPointerException as soon as an empty field is found.
				if (fieldEmpty((String) field.get(this))) {
					// The String reference is copied, which is enough because Strings are
					// immutable. If the source field is also empty, the field stays empty.
					field.set(this, field.get(labels));
				}
			} catch (IllegalAccessException e) {
				// not a problem, just continue
			}
		}
	}

	/**
	 * Check whether provided field is empty (is null or an empty String)
	 * 
	 * @param field
	 *            the checked field
	 * @return true, if is empty
	 */
	private boolean fieldEmpty(String field) {
		// Only null and "" count as empty; a string of spaces counts as filled and is never
		// replaced.
		return ((field == null) || (field.equals("")));
	}

	public String getListen() {
		return listen;
	}

	public void setListen(String listen) {
		this.listen = listen;
	}

	public String getWatch() {
		return watch;
	}

	public void setWatch(String watch) {
		this.watch = watch;
	}

	public String getSeeMore() {
		return seeMore;
	}

	public void setSeeMore(String seeMore) {
		this.seeMore = seeMore;
	}

}
