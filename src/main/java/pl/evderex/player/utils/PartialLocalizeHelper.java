/*
 * Holds localized UI labels per language id, with a default language built from the app's string
 * resources under id -1. A lazily created singleton owns the map. GetLanguagesTask fetches
 * languages over REST and feeds each one through addLanguage, which merges in the default labels.
 * getLanguage falls back to the default for unknown ids. Callers can pass a listener to learn when
 * the download has been applied.
 */
package pl.evderex.player.utils;

import android.content.Context;

import java.util.HashMap;

import pl.evderex.player.R;
import pl.evderex.player.async.SecureAsyncTask;
import pl.evderex.player.data.json.Labels;
import pl.evderex.player.data.json.Language;
import pl.evderex.player.data.json.Languages;
import pl.evderex.player.rest.RestServiceManager;

public class PartialLocalizeHelper {

	/**
	 * Created on the first getInstance call with the context passed then; contexts passed later
	 * are ignored.
	 */
	private static PartialLocalizeHelper instance;

	public static final int DEFAULT_LANGUAGE_ID = -1;

	/**
	 * Keyed by language id; the default entry under DEFAULT_LANGUAGE_ID is present from
	 * construction onward.
	 */
	private HashMap<Integer, Language> languages = new HashMap<Integer, Language>();

	public static PartialLocalizeHelper getInstance(Context c) {
		if(instance == null) {
			instance = new PartialLocalizeHelper(c);
		}
		return instance;
	}

	public PartialLocalizeHelper(Context c) {
		//creating default Language object
		Language defaultLanguage = new Language();
		defaultLanguage.setLanguageId(DEFAULT_LANGUAGE_ID);
		Labels labels = new Labels();
		defaultLanguage.setLabels(labels);
		labels.setChannelFullSchedule(c.getString(R.string.channel_full_schedule));
		labels.setChannelPlay(c.getString(R.string.channel_play));
		labels.setChannelProgram(c.getString(R.string.channel_program));
		labels.setChannelSchedule(c.getString(R.string.channel_schedule));
		labels.setChannelSimmilar(c.getString(R.string.channel_simmilar));
		labels.setProgramDetailsAbout(c.getString(R.string.program_details_about));
		labels.setProgramDetailsPrevious(c.getString(R.string.program_details_previous));
		labels.setJanuary(c.getString(R.string.january));
		labels.setFebruary(c.getString(R.string.february));
		labels.setMarch(c.getString(R.string.march));
		labels.setApril(c.getString(R.string.april));
		labels.setMay(c.getString(R.string.may));
		labels.setJune(c.getString(R.string.june));
		labels.setJuly(c.getString(R.string.july));
		labels.setAugust(c.getString(R.string.august));
		labels.setSeptember(c.getString(R.string.september));
		labels.setOctober(c.getString(R.string.october));
		labels.setNovember(c.getString(R.string.november));
		labels.setDecember(c.getString(R.string.december));
		labels.setMonday(c.getString(R.string.day_monday));
		labels.setTuesday(c.getString(R.string.day_tuesday));
		labels.setWednesday(c.getString(R.string.day_wednesday));
		labels.setThursday(c.getString(R.string.day_thursday));
		labels.setFriday(c.getString(R.string.day_friday));
		labels.setSaturday(c.getString(R.string.day_saturday));
		labels.setSunday(c.getString(R.string.day_sunday));
		labels.setMondayShort(c.getString(R.string.day_monday_short));
		labels.setTuesdayShort(c.getString(R.string.day_tuesday_short));
		labels.setWednesdayShort(c.getString(R.string.day_wednesday_short));
		labels.setThursdayShort(c.getString(R.string.day_thursday_short));
		labels.setFridayShort(c.getString(R.string.day_friday_short));
		labels.setSaturdayShort(c.getString(R.string.day_saturday_short));
		labels.setSundayShort(c.getString(R.string.day_sunday_short));
		labels.setOnTheAir(c.getString(R.string.on_the_air));
		labels.setListen(c.getString(R.string.listen));
		labels.setWatch(c.getString(R.string.watch));
		labels.setSeeMore(c.getString(R.string.see_more));
		addLanguage(defaultLanguage);
	}

	public void addLanguage(Language language) {
		// Stored before the default is read, so for the default language itself the lookup below
		// returns the same object. A repeated id replaces the earlier entry, and a downloaded
		// language with id -1 would replace the default.
		languages.put(language.getLanguageId(), language);

		//add labels from default language
		language.addDefaultLangageLabels(languages.get(DEFAULT_LANGUAGE_ID));
	}

	public Language getLanguage(int languageId) {
		// Example: with only the default stored, getLanguage(5) returns the entry stored under -1.
		return languages.containsKey(languageId) ? languages.get(languageId) : languages.get(DEFAULT_LANGUAGE_ID);
	}

	public static void downloadLanguages(Context context, LanguageDownloadListener languageDownloadListener) {
		// Returns at once; the languages are added later, when the task finishes.
		new GetLanguagesTask(context, languageDownloadListener).secureExecute();
	}

	public static interface LanguageDownloadListener {

		public void languagesDownloadEnded();

	}

	public static class GetLanguagesTask extends SecureAsyncTask<Void, Void, Languages> {

		private RestServiceManager restService = RestServiceManager.getInstance();
		private Context context;
		private LanguageDownloadListener languageDownloadListener;

		public GetLanguagesTask(Context context, LanguageDownloadListener languageDownloadListener) {
			super(context);
			this.context = context;
			this.languageDownloadListener = languageDownloadListener;
		}

		@Override
		public void preExecuteWork() {
		}

		@Override
		public Languages backgroundWork(Void... params) throws Exception {
			return restService.getLanguages();
		}

		@Override
		public void postExecuteWork(Languages languages) {
			// Each downloaded language goes through the singleton, so it gets the default labels
			// just like a language added directly.
			for(Language language : languages) {
				PartialLocalizeHelper.getInstance(context).addLanguage(language);
			}
			// The listener is optional; with null, nobody is told when the download ends.
			if(languageDownloadListener != null) {
				languageDownloadListener.languagesDownloadEnded();
			}
		}

		@Override
		public boolean showFailureToast() {
			return false;
		}

		@Override
		public int getFailureMessageId() {
			return 0;
		}

	}

}
