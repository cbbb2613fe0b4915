/*
 * Data-access contract for call screen themes, per-contact theme assignments and screen savers.
 * Writes return nothing, and the reads are either blocking calls or RxJava Single and Flowable
 * streams.
 */
package com.melnemex.flashcall.db;

import com.melnemex.flashcall.content.CallScreenTheme;
import com.melnemex.flashcall.content.ContactTheme;
import com.melnemex.flashcall.content.ScreenSaver;

import io.reactivex.Flowable;
import io.reactivex.Single;

import java.util.List;

public interface DataDao {
	void insertContactThemeList(List<ContactTheme> themeList);

	void insertCallScreenTheme(CallScreenTheme theme);

	void insertScreenSaver(ScreenSaver screenSaver);

	void removeScreenSaver(ScreenSaver screenSaver);

	void removeScreenSavers(List<ScreenSaver> screenSavers);


	Single<CallScreenTheme> getCallScreenThemeSingle(int id);

	CallScreenTheme getCallScreenTheme(int id);

	List<CallScreenTheme> getCallScreenThemeList();

	List<ContactTheme> getContactThemeList();

	ContactTheme getContactTheme(String id);

	Flowable<List<ScreenSaver>> getScreenSavers();
}
