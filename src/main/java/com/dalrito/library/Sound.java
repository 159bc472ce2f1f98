/*
 * Loads and plays the app's sound effects and spoken voice clips through a single SoundPool. The
 * constructor loads every clip up front, choosing the error, correct, ready and answer voices by
 * the system language and a stored voice style. Callers then ask for a clip by a constant from
 * Variable or a guideSound value. UpdateSound repeats the language choice after a settings change.
 * Guide prompts play only for the Taiwanese voice style, and only while prompts are not locked;
 * setStop can cut off the last guide prompt that recorded its stream. release ends use of the
 * pool.
 */
package com.dalrito.library;

import static com.dalrito.library.Variable.NowActivity;

import android.media.AudioManager;
import android.media.SoundPool;

import com.dalrito.library.Variable.guideSound;
import com.soda40.R;

public class Sound {
	/**
	 * When true, playGuideSound returns silently; other playback is unaffected.
	 */
	private boolean IsLockPrompt = false;

	// 每切換新一種語系，就必須在這邊增加對應語系
	private int[] soda_errorTaiwanese = new int[] {R.raw.wrong01, R.raw.wrong02, R.raw.wrong03, R.raw.wrong04, R.raw.wrong05};
	/**
	 * The constructor and UpdateSound read indexes 0 to 4 of each error array, so every language's
	 * error array must keep exactly five entries.
	 */
	private int[] soda_errorChinese = new int[] {R.raw.wrong01_chinese, R.raw.wrong02_chinese, R.raw.wrong03_chinese, R.raw.wrong04_chinese, R.raw.wrong05_chinese};
	private int[] soda_errorCantonese = new int[] {R.raw.wrong01_cantonese, R.raw.wrong02_cantonese, R.raw.wrong03_cantonese, R.raw.wrong04_cantonese, R.raw.wrong05_cantonese};
	private int[] soda_errorEnglish = new int[] {R.raw.wrong01_engliseh, R.raw.wrong02_engliseh, R.raw.wrong03_engliseh, R.raw.wrong04_engliseh, R.raw.wrong05_engliseh};
	private int[] soda_errorJapan = new int[] {R.raw.wrong01_japan, R.raw.wrong02_japan, R.raw.wrong03_japan, R.raw.wrong04_japan, R.raw.wrong05_japan};
	
	/**
	 * Each correct array must keep six entries, because indexes 0 to 5 are loaded.
	 */
	private int[] soda_correctTaiwanese = new int[] {R.raw.right01, R.raw.right02, R.raw.right03, R.raw.right04, R.raw.right05, R.raw.right06};
	private int[] soda_correctChinese = new int[] {R.raw.right01_chinese, R.raw.right02_chinese, R.raw.right03_chinese, R.raw.right04_chinese, R.raw.right05_chinese, R.raw.right06_chinese};
	private int[] soda_correctCantonese = new int[] {R.raw.right01_cantonese, R.raw.right02_cantonese, R.raw.right03_cantonese, R.raw.right04_cantonese, R.raw.right05_cantonese, R.raw.right06_cantonese};
	private int[] soda_correctEnglish = new int[] {R.raw.right01_engliseh, R.raw.right02_engliseh, R.raw.right03_engliseh, R.raw.right04_engliseh, R.raw.right05_engliseh, R.raw.right06_engliseh};
	private int[] soda_correctJapan = new int[] {R.raw.right01_japan, R.raw.right02_japan, R.raw.right03_japan, R.raw.right04_japan, R.raw.right05_japan, R.raw.right06_japan};
	
	/**
	 * Answer and ready arrays are read only at index 0.
	 */
	private int[] soda_AnswerTaiwanese = new int[] {R.raw.answer01};
	private int[] soda_AnswerChinese = new int[] {R.raw.answer01_chinese};
	private int[] soda_AnswerCantonese = new int[] {R.raw.answer01_cantonese};
	private int[] soda_AnswerEnglish = new int[] {R.raw.answer01_english};
	private int[] soda_AnswerJapan = new int[] {R.raw.answer01_japan};
	
	private int[] soda_ReadyTaiwanese = new int[] {R.raw.ready01};
	private int[] soda_ReadyChinese = new int[] {R.raw.ready01_chinese};
	private int[] soda_ReadyCantonese = new int[] {R.raw.ready01_cantonese};
	private int[] soda_ReadyEnglish = new int[] {R.raw.ready01_english};
	private int[] soda_ReadyJapan = new int[] {R.raw.ready01_japan};
	
	private int[] soda_guide_Chinese = new int[] {R.raw.s01, R.raw.s02, R.raw.s03, R.raw.s04, R.raw.s05, R.raw.s06, R.raw.s02_1, R.raw.s03_1};
	/**
	 * Guide clips are loaded from this array whatever the language or voice style; the Taiwanese
	 * check happens later, at play time.
	 */
	private int[] soda_guide = new int[] {R.raw.s01, R.raw.s02, R.raw.s03, R.raw.s04, R.raw.s05, R.raw.s06, R.raw.s02_1, R.raw.s03_1};
	private int[] soda_guide_Cantonese = new int[] {R.raw.s01, R.raw.s02, R.raw.s03, R.raw.s04, R.raw.s05, R.raw.s06, R.raw.s02_1, R.raw.s03_1};
	private int[] soda_guideEnglish = new int[] {R.raw.s01, R.raw.s02, R.raw.s03, R.raw.s04, R.raw.s05, R.raw.s06, R.raw.s02_1, R.raw.s03_1};
	private int[] soda_guideJapan = new int[] {R.raw.s01, R.raw.s02, R.raw.s03, R.raw.s04, R.raw.s05, R.raw.s06, R.raw.s02_1, R.raw.s03_1};
	
	/**
	 * Single-clip arrays for the game-start and waiting prompts, played through playGuideSound.
	 */
	private int[] soda_game = new int[] {R.raw.s10_1};
	
	private int[] soda_wait_pat = new int[] {R.raw.s12};
	private int[] soda_wait_pat_c = new int[] {R.raw.s16_1};
	private int[] soda_wait_pat_a = new int[] {R.raw.s19};
	
	private SoundPool soundPool;
	/**
	 * Each int field holds a sound ID returned by SoundPool.load and later passed to
	 * SoundPool.play, not a raw resource ID.
	 */
	int click, press, start, gameover;
	int wrong01, wrong02, wrong03, wrong04, wrong05;
	int right01, right02, right03, right04, right05, right06;
	/**
	 * start01 is filled from the answer-voice set, while start holds the plain start effect.
	 */
	int ready01, start01;
	int guide_s01, guide_s02, guide_s03, guide_s04, guide_s05, guide_s06, guide_s02_1, guide_s03_1;
	int startGame_s10_1;
	int waitPat_s12, waitPat_s16, waitPat_s19;
	int cc, dd, ee, ff, gg, aa, bb;
	int cccc, dddd, eeee, ggg, aaa, bbb;
	/**
	 * Stream of the last guide prompt started by a case that records it; setStop stops only this
	 * one stream.
	 */
	private int streamId;
	
	/**
	 * Selects which clip group MultinationalLanguage returns for a language.
	 */
	private enum VoiceType {
		ErrorVoice,
		CorrectVoice,
		AnswerVoice,
		ReadyVoice,
	}
	
	/**
	 * Values stored as the configured voice item. Only 0 to 2 match a case in
	 * MultinationalLanguage; other values fall back to the Taiwanese sets.
	 */
	private final int lang_Chinese = 0x00;
	private final int lang_Taiwanese = 0x01;
	private final int lang_Cantonese = 0x02;
	
	/**
	 * Set from the voice style on each language check, and it gates guide playback and setStop.
	 */
	private boolean IsTaiwanese = false;
	
	public Sound() {
		// At most two streams sound at once on the music stream; starting a third makes SoundPool
		// stop one by its priority rules. load is asynchronous, so a clip played right after
		// construction may be silent until it finishes loading.
		soundPool = new SoundPool(2, AudioManager.STREAM_MUSIC, 0);
		click = soundPool.load(NowActivity, R.raw.click, 1);
		press = soundPool.load(NowActivity, R.raw.press, 1);
		start = soundPool.load(NowActivity, R.raw.start, 1);
		gameover = soundPool.load(NowActivity, R.raw.gameover, 1);
		
		// NowActivity must already be set, because it is the Context for both Config and every
		// load call.
		Config config = Config.getInstance(NowActivity);
		String language = Variable.getSysLanguage();
		int voiceStyle = config.getLanguageItem();
		
		IsTaiwanese = false;
		
		// If the system language differs from the one saved, the voice style is reset to Chinese
		// and the new language is saved. Example: saved "zh" with style 1, system now "en": style
		// becomes 0 and "en" is stored, so a later return to Chinese starts in Chinese, not
		// Taiwanese.
		if (!language.contentEquals(config.getLanguage())) {
			voiceStyle = lang_Chinese;
			config.setLanguageItem(voiceStyle);
			config.setLanguage(language);
		}
		if (voiceStyle == lang_Taiwanese) IsTaiwanese = true;
		
		// The error clip set is chosen by language first and voice style second, and this order
		// fills wrong01 to wrong05.
		int[] errorID = MultinationalLanguage(VoiceType.ErrorVoice, language, voiceStyle);
		
		wrong01 = soundPool.load(NowActivity, errorID[0], 1);
		wrong02 = soundPool.load(NowActivity, errorID[1], 1);
		wrong03 = soundPool.load(NowActivity, errorID[2], 1);
		wrong04 = soundPool.load(NowActivity, errorID[3], 1);
		wrong05 = soundPool.load(NowActivity, errorID[4], 1);
		
		int[] correctID = MultinationalLanguage(VoiceType.CorrectVoice, language, voiceStyle);
		
		right01 = soundPool.load(NowActivity, correctID[0], 1);
		right02 = soundPool.load(NowActivity, correctID[1], 1);
		right03 = soundPool.load(NowActivity, correctID[2], 1);
		right04 = soundPool.load(NowActivity, correctID[3], 1);
		right05 = soundPool.load(NowActivity, correctID[4], 1);
		right06 = soundPool.load(NowActivity, correctID[5], 1);
		
		int[] readyID = MultinationalLanguage(VoiceType.ReadyVoice, language, voiceStyle);
		
		ready01 = soundPool.load(NowActivity, readyID[0], 1);
		
		int[] answerID = MultinationalLanguage(VoiceType.AnswerVoice, language, voiceStyle);
		
		// The answer voice is loaded into start01, which playSound plays for Variable.start01.
		start01 = soundPool.load(NowActivity, answerID[0], 1);
		
		guide_s01 = soundPool.load(NowActivity, soda_guide[0], 1);
		guide_s02 = soundPool.load(NowActivity, soda_guide[1], 1);
		guide_s03 = soundPool.load(NowActivity, soda_guide[2], 1);
		guide_s04 = soundPool.load(NowActivity, soda_guide[3], 1);
		guide_s05 = soundPool.load(NowActivity, soda_guide[4], 1);
		guide_s06 = soundPool.load(NowActivity, soda_guide[5], 1);
		guide_s02_1 = soundPool.load(NowActivity, soda_guide[6], 1);
		guide_s03_1 = soundPool.load(NowActivity, soda_guide[7], 1);
		
		startGame_s10_1 = soundPool.load(NowActivity, soda_game[0], 1);
		
		waitPat_s12 = soundPool.load(NowActivity, soda_wait_pat[0], 1);
		waitPat_s16 = soundPool.load(NowActivity, soda_wait_pat_c[0], 1);
		waitPat_s19 = soundPool.load(NowActivity, soda_wait_pat_a[0], 1);
		
        // These clips do not depend on language, so UpdateSound does not reload them.
        cc = soundPool.load(NowActivity, R.raw.cc, 1);
        dd = soundPool.load(NowActivity, R.raw.dd, 1);
        ee = soundPool.load(NowActivity, R.raw.ee, 1);
        ff = soundPool.load(NowActivity, R.raw.ff, 1);
        gg = soundPool.load(NowActivity, R.raw.gg, 1);
        aa = soundPool.load(NowActivity, R.raw.aa, 1);
        bb = soundPool.load(NowActivity, R.raw.bb, 1);
        
        cccc = soundPool.load(NowActivity, R.raw.cccc, 1);
        dddd = soundPool.load(NowActivity, R.raw.dddd, 1);
        eeee = soundPool.load(NowActivity, R.raw.eeee, 1);
        ggg = soundPool.load(NowActivity, R.raw.ggg, 1);
        aaa = soundPool.load(NowActivity, R.raw.aaa, 1);
        bbb = soundPool.load(NowActivity, R.raw.bbb, 1);
	}

	/**
	 * Blocks only playGuideSound; playSound and play still play.
	 */
	public void setLockPrompt(boolean IsLock){
		IsLockPrompt = IsLock;
	}

	public boolean getLockPrompt(){
		return IsLockPrompt;
	}

    // Reloads the language-dependent voices for the current language settings
    public void UpdateSound() {
        // Repeats the constructor's language check and reloads only the four language-dependent
        // groups into the same pool. The fields then point at the new sound IDs, while the click,
        // press, guide and other clips keep their IDs.
        Config config = Config.getInstance(NowActivity);
        String language = Variable.getSysLanguage();
        int voiceStyle = config.getLanguageItem();

        IsTaiwanese = false;

        if (!language.contentEquals(config.getLanguage())) {
            voiceStyle = lang_Chinese;
            config.setLanguageItem(voiceStyle);
            config.setLanguage(language);
        }
        if (voiceStyle == lang_Taiwanese) IsTaiwanese = true;

        int[] errorID = MultinationalLanguage(VoiceType.ErrorVoice, language, voiceStyle);

        wrong01 = soundPool.load(NowActivity, errorID[0], 1);
        wrong02 = soundPool.load(NowActivity, errorID[1], 1);
        wrong03 = soundPool.load(NowActivity, errorID[2], 1);
        wrong04 = soundPool.load(NowActivity, errorID[3], 1);
        wrong05 = soundPool.load(NowActivity, errorID[4], 1);

        int[] correctID = MultinationalLanguage(VoiceType.CorrectVoice, language, voiceStyle);

        right01 = soundPool.load(NowActivity, correctID[0], 1);
        right02 = soundPool.load(NowActivity, correctID[1], 1);
        right03 = soundPool.load(NowActivity, correctID[2], 1);
        right04 = soundPool.load(NowActivity, correctID[3], 1);
        right05 = soundPool.load(NowActivity, correctID[4], 1);
        right06 = soundPool.load(NowActivity, correctID[5], 1);

        int[] readyID = MultinationalLanguage(VoiceType.ReadyVoice, language, voiceStyle);

        ready01 = soundPool.load(NowActivity, readyID[0], 1);

        int[] answerID = MultinationalLanguage(VoiceType.AnswerVoice, language, voiceStyle);

        start01 = soundPool.load(NowActivity, answerID[0], 1);
    }

    public boolean getIsTaiwanese()
    {
        return IsTaiwanese;
    }
	
	//每切換新一種語系，就必須在這邊增加對應語系
	private int[] MultinationalLanguage(VoiceType type, String lang, int voiceStyle) {
		// "en" and "jp" pick their arrays by language alone and ignore voiceStyle. Any other
		// language picks by voiceStyle. Every enum value has a case in these inner switches, so
		// the closing switch is reached only when the language is neither "en" nor "jp" and
		// voiceStyle is not 0, 1 or 2.
		if (lang.contentEquals("en")) {
			
			switch (type) {
			case ErrorVoice:
				return soda_errorEnglish;
			case CorrectVoice:
				return soda_correctEnglish;
			case AnswerVoice:
				return soda_AnswerEnglish;
			case ReadyVoice:
				return soda_ReadyEnglish;
			}
		}
		else if (lang.contentEquals("jp")) {
			
			switch (type) {
			case ErrorVoice:
				return soda_errorJapan;
			case CorrectVoice:
				return soda_correctJapan;
			case AnswerVoice:
				return soda_AnswerJapan;
			case ReadyVoice:
				return soda_ReadyJapan;
			}
		}
		else {
			// Example: language "zh" with voiceStyle 2 returns the Cantonese arrays; voiceStyle 5
			// matches no case and falls to the Taiwanese fallback below.
			switch (voiceStyle) {
			case lang_Chinese: {
				
				switch (type) {
				case ErrorVoice:
					return soda_errorChinese;
				case CorrectVoice:
					return soda_correctChinese;
				case AnswerVoice:
					return soda_AnswerChinese;
				case ReadyVoice:
					return soda_ReadyChinese;
				}
			}
			case lang_Taiwanese: {
				
				switch (type) {
				case ErrorVoice:
					return soda_errorTaiwanese;
				case CorrectVoice:
					return soda_correctTaiwanese;
				case AnswerVoice:
					return soda_AnswerTaiwanese;
				case ReadyVoice:
					return soda_ReadyTaiwanese;
				}
			}
			case lang_Cantonese: {
				
				switch (type) {
				case ErrorVoice:
					return soda_errorCantonese;
				case CorrectVoice:
					return soda_correctCantonese;
				case AnswerVoice:
					return soda_AnswerCantonese;
				case ReadyVoice:
					return soda_ReadyCantonese;
				}
			}
			}
		}
		
		// Fallback for an unrecognized voice style: the Taiwanese sets, with answer as the
		// default.
		switch (type) {
		case ErrorVoice:
			return soda_errorTaiwanese;
		case CorrectVoice:
			return soda_correctTaiwanese;
		case ReadyVoice:
			return soda_ReadyTaiwanese;
		default:
			return soda_AnswerTaiwanese;
		}
	}
	
	/**
	 * 0 plays the click clip, and any other value plays press.
	 */
	public void play(int what) {
		if (what == 0) {
			soundPool.play(click, 1, 1, 0, 0, 1);
		} else {
			soundPool.play(press, 1, 1, 0, 0, 1);
		}
	}
	
	/**
	 * Maps a Variable constant to its loaded clip at full volume on both channels, priority 0, no
	 * loop and normal rate. A value with no case plays nothing.
	 */
	public void playSound(int what) {
		switch (what) {
		case Variable.start:
			soundPool.play(start, 1, 1, 0, 0, 1);
			break;
		case Variable.gameover:
			soundPool.play(gameover, 1, 1, 0, 0, 1);
			break;
		case Variable.wrong01:
			soundPool.play(wrong01, 1, 1, 0, 0, 1);
			break;
		case Variable.wrong02:
			soundPool.play(wrong02, 1, 1, 0, 0, 1);
			break;
		case Variable.wrong03:
			soundPool.play(wrong03, 1, 1, 0, 0, 1);
			break;
		case Variable.wrong04:
			soundPool.play(wrong04, 1, 1, 0, 0, 1);
			break;
		case Variable.wrong05:
			soundPool.play(wrong05, 1, 1, 0, 0, 1);
			break;
		case Variable.right01:
			soundPool.play(right01, 1, 1, 0, 0, 1);
			break;
		case Variable.right02:
			soundPool.play(right02, 1, 1, 0, 0, 1);
			break;
		case Variable.right03:
			soundPool.play(right03, 1, 1, 0, 0, 1);
			break;
		case Variable.right04:
			soundPool.play(right04, 1, 1, 0, 0, 1);
			break;
		case Variable.right05:
			soundPool.play(right05, 1, 1, 0, 0, 1);
			break;
		case Variable.right06:
			soundPool.play(right06, 1, 1, 0, 0, 1);
			break;
		case Variable.click:
			soundPool.play(click, 1, 1, 0, 0, 1);
			break;
		case Variable.press:
			soundPool.play(press, 1, 1, 0, 0, 1);
			break;
		case Variable.cc:
			soundPool.play(cc, 1, 1, 0, 0, 1);
			break;
		case Variable.dd:
			soundPool.play(dd, 1, 1, 0, 0, 1);
			break;
		case Variable.ee:
			soundPool.play(ee, 1, 1, 0, 0, 1);
			break;
		case Variable.ff:
			soundPool.play(ff, 1, 1, 0, 0, 1);
			break;
		case Variable.gg:
			soundPool.play(gg, 1, 1, 0, 0, 1);
			break;
		case Variable.aa:
			soundPool.play(aa, 1, 1, 0, 0, 1);
			break;
		case Variable.bb:
			soundPool.play(bb, 1, 1, 0, 0, 1);
			break;
		case Variable.cccc:
			soundPool.play(cccc, 1, 1, 0, 0, 1);
			break;
		case Variable.dddd:
			soundPool.play(dddd, 1, 1, 0, 0, 1);
			break;
		case Variable.eeee:
			soundPool.play(eeee, 1, 1, 0, 0, 1);
			break;
		case Variable.ggg:
			soundPool.play(ggg, 1, 1, 0, 0, 1);
			break;
		case Variable.aaa:
			soundPool.play(aaa, 1, 1, 0, 0, 1);
			break;
		case Variable.bbb:
			soundPool.play(bbb, 1, 1, 0, 0, 1);
			break;
		case Variable.ready01:
			soundPool.play(ready01, 1, 1, 0, 0, 1);
			break;
		case Variable.start01:
			soundPool.play(start01, 1, 1, 0, 0, 1);
			break;
		}
	}
	
	/**
	 * Plays a guide, start or waiting prompt, but only when prompts are unlocked and the Taiwanese
	 * style is active.
	 */
	public void playGuideSound(guideSound whichGuide){
		if(IsLockPrompt){
			return;
		}
		// For any other voice style, guide prompts stay silent even though their clips were
		// loaded.
		if (!IsTaiwanese) return;

		switch(whichGuide){
		case s01:
			soundPool.play(guide_s01, 1, 1, 0, 0, 1);
			break;
		case s02:
			soundPool.play(guide_s02, 1, 1, 0, 0, 1);
			break;
		case s03:
			soundPool.play(guide_s03, 1, 1, 0, 0, 1);
			break;
		case s04:
			soundPool.play(guide_s04, 1, 1, 0, 0, 1);
			break;
		case s05:
			soundPool.play(guide_s05, 1, 1, 0, 0, 1);
			break;
		case s06:
			soundPool.play(guide_s06, 1, 1, 0, 0, 1);
			break;
		case s02_next:
			// Only the "next" and waiting prompts store their stream, so setStop can cut them
			// short; the other guide clips cannot be stopped through setStop.
			streamId = soundPool.play(guide_s02_1, 1, 1, 0, 0, 1);
			break;
		case s03_next:
		// s03_next and s04_next share the same clip.
		case s04_next:
			streamId = soundPool.play(guide_s03_1, 1, 1, 0, 0, 1);
			break;
		case s10_1:
			soundPool.play(startGame_s10_1, 1, 1, 0, 0, 1);
			break;
		case s12:
			streamId = soundPool.play(waitPat_s12, 1, 1, 0, 0, 1);
			break;
		case s16_1:
			streamId = soundPool.play(waitPat_s16, 1, 1, 0, 0, 1);
			break;
		case s19:
			streamId = soundPool.play(waitPat_s19, 1, 1, 0, 0, 1);
			break;
		}
	}
	
	/**
	 * Has the same Taiwanese check as playGuideSound, since guide streams are only started in that
	 * case.
	 */
	public void setStop(){
		if (!IsTaiwanese) return;
		soundPool.stop(streamId);
	}
	
	/**
	 * Frees every loaded clip. The pool cannot play after this, and UpdateSound would have no pool
	 * to load into.
	 */
	public void release() {
		soundPool.release();
	}
}
