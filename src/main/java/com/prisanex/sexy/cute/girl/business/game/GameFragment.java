/*
 * Runs the screen for a five-letter, six-try word guessing game. It builds the answer grid and the
 * on-screen keyboard, then colours the cells and keys from the guesses that LevelManager holds:
 * green means the right letter in the right place, yellow means a letter that is in the word, and
 * black means a letter that is not. A submitted row is checked asynchronously by LevelManager's
 * word checker, and SubmitCallback then hands it to checkGuess, which reveals the cells one by
 * one. After the last cell, it either moves the hint letters onto the next row or ends the level.
 * Hints are paid for in gold at a price that can grow, and they are saved under mode-specific keys
 * so that refreshBoard can redraw them. EventBus events switch daily mode on and off and update
 * the gold, VIP and box-timer views.
 */
package com.prisanex.sexy.cute.girl.business.game;

import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.airbnb.lottie.LottieAnimationView;
import com.dramenix.ads.core.DramenixAdSDK;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.prisanex.sexy.cute.girl.App;
import com.prisanex.sexy.cute.girl.core.MmkvHelper;
import com.prisanex.sexy.cute.girl.core.ads.AdHelper;
import com.prisanex.sexy.cute.girl.core.analytics.Analytics;
import com.prisanex.sexy.cute.girl.core.user.UserManager;
import com.prisanex.sexy.cute.girl.business.game.dialog.BoxDialog;
import com.prisanex.sexy.cute.girl.business.game.dialog.FirstOpenHelper;
import com.prisanex.sexy.cute.girl.business.game.dialog.TipDialog;
import com.prisanex.sexy.cute.girl.business.game.dialog.WinDialog;
import com.prisanex.sexy.cute.girl.business.game.widget.BoxCountDownTextView;
import com.prisanex.sexy.cute.girl.business.game.widget.DailyTextView;
import com.prisanex.sexy.cute.girl.business.game.widget.HintImageView;
import com.prisanex.sexy.cute.girl.util.app.ReviewFlowListener;
import com.prisanex.sexy.cute.girl.util.app.ReviewPrompt;
import com.prisanex.sexy.cute.girl.util.app.ToastUtil;
import com.prisanex.sexy.cute.girl.common.model.event.ExitDailyModeEvent;
import com.prisanex.sexy.cute.girl.common.model.event.GetGoldEvent;
import com.prisanex.sexy.cute.girl.common.model.event.GotoDailyModeEvent;
import com.prisanex.sexy.cute.girl.common.model.event.MoneyChangedEvent;
import com.prisanex.sexy.cute.girl.common.model.event.VIPChangedEvent;
import com.prisanex.sexy.cute.girl.common.model.game.LevelInfo;
import com.prisanex.sexy.cute.girl.common.ui.BaseFragment;
import com.prisanex.sexy.cute.girl.common.widget.AnswerTextView;
import com.prisanex.sexy.cute.girl.common.widget.KeyboardTextView;
import com.prisanex.sexy.cute.girl.common.widget.UserMoneyView;
import com.ixretra.wordaily.word.chanllenge.R;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Most state lives in fields that the static helpers (showGuide, initAnswerGrid, initKeyboard)
 * reach through the fragment passed to them. The grid and keyboard exist only after the Runnable
 * posted in onCreateView has run, so any method that reads answerViews or keyViews depends on that
 * Runnable having already run.
 */
public class GameFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Six rows of five cells, filled by initAnswerGrid; the first index is the guess row and the
     * second is the letter position.
     */
    AnswerTextView[][] answerViews;

    Button submitBtn;
    /**
     * Maps a key label ("Q" … "M", "DEL") to its button. The tag under R.id.btn_background_color
     * holds the key's colour state: 0 while the key is untouched, otherwise the drawable id of
     * btn_green, btn_yellow or btn_black.
     */
    private Map<String, View> keyViews;

    private HintImageView hintView;


    private BoxCountDownTextView boxCountDownView;
    private DailyTextView dailyText;
    private ImageView exitDailyView;

    private UserMoneyView moneyView;
    private LottieAnimationView goldAnimView;
    private View payView;

    private ViewGroup rootView;

    /**
     * Letters already known to be green. Once a letter is here, later yellow or black results no
     * longer recolour its key, so green is never downgraded.
     */
    private Set<String> rightLetters = new HashSet<>();
    private TextView levelText;

    /**
     * Chooses between the regular and daily puzzle, which includes which saved hint keys and which
     * last-hint-level key are read and written.
     */
    private boolean dailyMode;
    private TextView popTextView;
    /**
     * Set when guide step 1 is shown; showGuide handles step 2 only after this is true.
     */
    private boolean guideShown;

    @Override
    public void onClick(View v) {
        // Only the box countdown and submit buttons use this listener; the other buttons have
        // their own listener objects.
        switch (v.getId()) {
            case R.id.boxTV:
                BoxDialog.show(getActivity());
                break;
            case R.id.btnSubmit:
                // When no level is left, the toast is the only response, and the row is neither
                // read nor checked.
                if (LevelManager.getInstance().progress.isOutOfLevel()) {
                    ToastUtil.makeText(App.getInstance(), R.string.tip_no_level, Toast.LENGTH_SHORT).show();
                } else {
                    if (dailyMode) {
                        Analytics.logEvent("daily_puzzle_type_in", null, null);
                    }
                    // Joins the text of the current row's five cells into the guess. restoreAlpha
                    // clears the dimmed look that showHintLetter gives a hinted cell before its
                    // text is read.
                    StringBuilder str = new StringBuilder();
                    for (int i = 0; i < answerViews[LevelManager.getInstance().getCurrentRow()].length; i++) {
                        AnswerTextView cell = answerViews[LevelManager.getInstance().getCurrentRow()][i];
                        cell.restoreAlpha();
                        str.append(cell.getText());
                    }
                    // The guess is lower-cased before checking. The StringBuilder goes to
                    // SubmitCallback with the fragment, and that callback leads on to checkGuess.
                    LevelManager.getInstance().wordChecker.check(getActivity(), str.toString().toLowerCase(), new SubmitCallback(this, str));

                }
                break;
            default:
                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Paired with the unregister call in onDestroyView, so events reach this fragment only
        // while its view exists.
        EventBus.getDefault().register(this);

        LevelManager.getInstance().updateWord();

        rootView = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.fragment_game, null, false);

        hintView = rootView.findViewById(R.id.hintBtn);
        boxCountDownView = rootView.findViewById(R.id.boxTV);
        moneyView = rootView.findViewById(R.id.goldView);
        // Fills the gold counter from the user's current balance; onMoneyChangedEvent repeats this
        // call on later changes.
        moneyView.animateTo(1, UserManager.getInstance().getUser().getGold());
        moneyView.setOnClickListener(new MoneyClickListener(this));
        dailyText = rootView.findViewById(R.id.dailyTV);
        exitDailyView = rootView.findViewById(R.id.exitDailyIV);

        submitBtn = rootView.findViewById(R.id.btnSubmit);
        submitBtn.setOnClickListener(this);

        boxCountDownView.setOnClickListener(this);
        goldAnimView = rootView.findViewById(R.id.goldLav);

        // Calls the event handler directly with null to set the box countdown's starting end time;
        // the handler ignores its argument.
        onGetGoldEvent(null);

        levelText = rootView.findViewById(R.id.levelTv);
        levelText.setText(getResources().getString(R.string.main_level) + (LevelManager.getInstance().getLevel() + 1));

        hintView.setOnClickListener(this::onHintClick);
        payView = rootView.findViewById(R.id.payBtn);
        payView.setOnClickListener(new PayClickListener(GameFragment.this));

        View score = rootView.findViewById(R.id.scoreBtn);
        score.setOnClickListener(new ScoreClickListener(GameFragment.this));

        rootView.findViewById(R.id.guideBtn).setOnClickListener(new GuideClickListener(GameFragment.this));

        adContainer = rootView.findViewById(com.dramenix.ads.admob.R.id.adParent);

        AdHelper.showBanner(adContainer, "editBanner");

        // Shows the pay button for non-VIP users whatever the level. onVIPChangedEvent returns
        // early below level index 3, so at those levels this line alone decides the button's
        // visibility.
        if (!UserManager.getInstance().isVip()) {
            payView.setVisibility(View.VISIBLE);
        }
        onVIPChangedEvent(null);

        dailyText.setClickListener(new DailyTextCallback(GameFragment.this));
        exitDailyView.setOnClickListener(new ExitDailyClickListener(GameFragment.this));

        // Deferred until after layout because initAnswerGrid sizes its cells from the container's
        // measured height, which is still 0 while onCreateView runs. refreshBoard and the hint
        // price also need the grid and the keys that this Runnable creates.
        rootView.post(new Runnable() {
            @Override
            public void run() {
                initAnswerGrid(GameFragment.this);
                initKeyboard(GameFragment.this);
                refreshBoard();
                FragmentActivity activity = getActivity();
                // The first-open flag defaults to true and is set to false as soon as the
                // first-open dialog is shown, so that dialog and guide step 1 appear together, on
                // the first run only.
                boolean isFirstOpen = MmkvHelper.get().decodeBool("key_first_open", true);
                boolean needShowGuide = false;
                if (isFirstOpen) {
                    FirstOpenHelper.show(activity);
                    MmkvHelper.get().encode("key_first_open", false);
                    needShowGuide = true;
                }
                if (needShowGuide) {
                    showGuide(GameFragment.this, 1);
                }

                if (AdHelper.isAdEnabled()) {
                    (DramenixAdSDK.getInstance()).preload("inter");
                }
                if (AdHelper.isAdEnabled()) {
                    (DramenixAdSDK.getInstance()).preload("rewardVideo");
                }

                // ReviewPrompt.INSTANCE is run on a new Handler three seconds after the board is
                // built.
                new Handler().postDelayed(ReviewPrompt.INSTANCE, 3000);
                // Shows the next hint price on the hint button. computeHintCost needs keyViews, so
                // this runs after initKeyboard and refreshBoard have set the key states.
                hintView.setHintText(String.valueOf(computeHintCost(MmkvHelper.get().getString(dailyMode ? "key_daily_last_hint_level_key" : "key_last_hint_level_key", ""))));
            }
        });
        return rootView;
    }

    private ViewGroup adContainer;

    /**
     * Step 1 shows the guide text above the submit button and sets guideShown. Any other step runs
     * only once guideShown is true, and swaps in text built from the answer word without changing
     * visibility, so it relies on step 1 having made the view visible.
     */
    static void showGuide(GameFragment gameFragment, int step) {
        if (step != 2 || gameFragment.guideShown) {
            gameFragment.popTextView = gameFragment.rootView.findViewById(R.id.popTV);
            int[] location = new int[2];
            gameFragment.submitBtn.getLocationInWindow(location);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) gameFragment.popTextView.getLayoutParams();
            float dimension = gameFragment.getResources().getDimension(R.dimen.s45);
            // Places the pop-up s45 above the submit button's y position in the window. If the
            // button is at y = 900 px and s45 is 90 px, the top margin becomes 810.
            layoutParams.topMargin = (int) (location[1] - dimension);
            gameFragment.popTextView.setLayoutParams(layoutParams);
            if (step == 1) {
                gameFragment.popTextView.setText(R.string.guide_tip_1);
                gameFragment.popTextView.setVisibility(View.VISIBLE);
                gameFragment.popTextView.animate().alpha(1).setDuration(300).start();
                gameFragment.guideShown = true;
            } else {
                String text = LevelManager.getInstance().getAnswerWord();
                gameFragment.popTextView.setText(gameFragment.getString(R.string.guide_tip_2, text));
            }
        }
    }


    /**
     * Builds the 6 × 5 grid inside answerLL, one horizontal LinearLayout per row. Each cell is
     * also stored in answerViews, which is what the rest of the class reads.
     */
    static void initAnswerGrid(GameFragment gameFragment) {

        ViewGroup answerContainer = gameFragment.rootView.findViewById(R.id.answerParentLL);

        gameFragment.answerViews = new AnswerTextView[6][5];
        int margin = (int) gameFragment.getResources().getDimension(R.dimen.s4);
        int padding = (int) gameFragment.getResources().getDimension(R.dimen.s3);
        // Cell size comes from the measured height of answerParentLL minus twelve paddings,
        // divided by 6.2. With a height of 1240 px and a padding of 10 px, (1240 − 120) / 6.2 =
        // 180.6, which gives 180 px.
        int cellSize = (int) ((answerContainer.getHeight() - padding * 6 * 2) / (5 + 6 * 0.2f));
        int textColor = Color.parseColor("#FF484848");
        int textSize = (int) gameFragment.getResources().getDimension(R.dimen.s30);
        LinearLayout answerRoot = gameFragment.rootView.findViewById(R.id.answerLL);

        for (int i = 0; i < 6; i++) {
            LinearLayout lineLayout = new LinearLayout(gameFragment.getContext());
            for (int j = 0; j < 5; j++) {
                AnswerTextView cell = new AnswerTextView(gameFragment.getContext(), cellSize);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.rightMargin = margin;
                layoutParams.leftMargin = margin;
                layoutParams.bottomMargin = padding;
                layoutParams.topMargin = padding;

                cell.setGravity(Gravity.CENTER);
                cell.setBackgroundResource(R.drawable.bg_answer_white);
                cell.setTextColor(textColor);
                cell.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

                lineLayout.addView(cell, layoutParams);
                gameFragment.answerViews[i][j] = cell;
            }
            LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            answerRoot.addView(lineLayout, lineParams);
        }
    }


    /**
     * Looks up each keyboard button by a resource name built from its label, and gives it the same
     * click listener. The label goes in the plain tag, which onHintClick reads back, and the
     * colour state starts at 0.
     */
    static void initKeyboard(GameFragment gameFragment) {
        gameFragment.keyViews = new HashMap<>();
        String[] keys = new String[]{"Q", "W", "E", "R", "T", "Y", "U", "I", "O", "P",
                "A", "S", "D", "F", "G", "H", "J", "K", "L",
                "Z", "X", "C", "V", "B", "N", "M",
                "DEL"};
        View.OnClickListener clickListener = new KeyClickListener(gameFragment);
        LinearLayout keyboardRoot = gameFragment.rootView.findViewById(R.id.keyboardLL);
        for (int i = 0; i < keys.length; i++) {
            String key = keys[i];
            Resources resources = gameFragment.getResources();
            String packageName = gameFragment.getContext().getPackageName();
            // Key buttons are declared in the layout with ids like "btnQ" or "btnDEL"
            String idName = "btn" + key;
            int identifier;
            try {
                identifier = resources.getIdentifier(idName, "id", packageName);
            } catch (Exception e) {
                e.printStackTrace();
                identifier = -1;
            }
            View btnKey = keyboardRoot.findViewById(identifier);
            btnKey.setTag(key);
            // State 0 means untouched, and several methods test for it: markSavedYellowKeys only
            // colours keys still at 0, and onHintClick counts any key not at 0 as already tried.
            btnKey.setTag(R.id.btn_background_color, 0);
            btnKey.setOnClickListener(clickListener);
            gameFragment.keyViews.put(key, btnKey);
        }
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetGoldEvent(GetGoldEvent event) {
        long lastGetGoldTime = MmkvHelper.get().getLong("key_last_get_gold_time", 0);
        // The box countdown ends 7,200,000 ms (two hours) after the time stored under
        // key_last_get_gold_time. The default of 0 puts the end time at two hours after the epoch.
        boxCountDownView.setEndTime(lastGetGoldTime + 7200000L);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVIPChangedEvent(VIPChangedEvent event) {
        // Below level index 3, a VIP change does nothing here, so the banner and the pay button
        // stay as onCreateView left them.
        if (LevelManager.getInstance().getLevel() < 3) {
            return;
        }
        if (UserManager.getInstance().isVip()) {
            payView.setVisibility(View.GONE);
            (DramenixAdSDK.getInstance()).clearPlacement("editBanner");
            adContainer.setVisibility(View.GONE);
        } else {
            payView.setVisibility(View.VISIBLE);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGotoDailyModeEvent(GotoDailyModeEvent event) {
        // The guard makes a repeated event a no-op.
        if (dailyMode) {
            return;
        }
        // The hint map and the current row's dimming are cleared while LevelManager still points
        // at the regular puzzle, so the row index used refers to the board being left.
        hintLetters.clear();
        clearCurrentRow();
        hidePopTip();
        // The flag is set before startDailyPuzzle and refreshBoard, so the redraw reads the daily
        // puzzle's hint keys.
        dailyMode = true;
        LevelManager.getInstance().startDailyPuzzle();
        refreshBoard();
        rootView.setBackgroundColor(Color.parseColor("#F6FFE2"));
        levelText.setText(R.string.dialog_daily_title);
        levelText.setBackgroundResource(R.drawable.ic_level_bg_green);
        levelText.setTextColor(Color.parseColor("#51762D"));
        exitDailyView.setVisibility(View.VISIBLE);
        dailyText.setVisibility(View.GONE);
        Analytics.logEvent("daily_show", null, null);
        hintView.setHintText(String.valueOf(computeHintCost(MmkvHelper.get().getString(dailyMode ? "key_daily_last_hint_level_key" : "key_last_hint_level_key", ""))));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onExitDailyModeEvent(ExitDailyModeEvent event) {
        exitDailyMode();
    }

    private void hidePopTip() {
        if (popTextView != null) {
            // The pop-up is made GONE only when the 300 ms fade ends. A null popTextView means no
            // guide has been shown yet, and then nothing happens.
            popTextView.animate().alpha(0).setDuration(300).withEndAction(() -> popTextView.setVisibility(View.GONE)).start();
        }
    }

    /**
     * Mirrors onGotoDailyModeEvent. The row is cleared and dailyMode set to false before
     * exitDailyPuzzle and refreshBoard, so the redraw and the hint price use the regular puzzle's
     * saved keys.
     */
    private void exitDailyMode() {
        if (!dailyMode) {
            return;
        }
        hintLetters.clear();
        clearCurrentRow();
        dailyMode = false;
        LevelManager.getInstance().exitDailyPuzzle();
        levelText.setTextColor(Color.parseColor("#984D1B"));
        levelText.setBackgroundResource(R.drawable.ic_level_bg);
        refreshBoard();
        rootView.setBackgroundColor(getResources().getColor(R.color.common_bg_color));
        levelText.setText(getResources().getString(R.string.main_level) + (LevelManager.getInstance().getLevel() + 1));
        exitDailyView.setVisibility(View.GONE);
        dailyText.setVisibility(View.VISIBLE);
        hintView.setHintText(String.valueOf(computeHintCost(MmkvHelper.get().getString(dailyMode ? "key_daily_last_hint_level_key" : "key_last_hint_level_key", ""))));
    }

    /**
     * Only undoes the dimming of the hinted cells in the current row; their text stays.
     */
    private void clearCurrentRow() {
        AnswerTextView[] currentRowViews = answerViews[LevelManager.getInstance().getCurrentRow()];
        for (AnswerTextView view : currentRowViews) {
            view.restoreAlpha();
        }
    }

    /**
     * Redraws the whole board from LevelManager: it resets it, replays every earlier guess in
     * getAnswerList against getAnswerWord, and then adds the saved yellow keys and the position
     * hints. Any exception is caught and printed, so a failure part-way leaves the board partly
     * drawn.
     */
    private void refreshBoard() {
        try {
            resetBoard();
            String right = LevelManager.getInstance().getAnswerWord();
            LevelInfo levelInfo = LevelManager.getInstance().getLevelInfo();
            for (int j = 0; j < levelInfo.getAnswerList().size(); j++) {
                for (int i = 0; i < answerViews[j].length; i++) {
                    AnswerTextView cell = answerViews[j][i];
                    char c = levelInfo.getAnswerList().get(j).charAt(i);
                    char r = right.charAt(i);
                    // Each guessed letter is looked up directly as a key label, and the key is
                    // cast to KeyboardTextView.
                    KeyboardTextView buttonView = (KeyboardTextView) keyViews.get(String.valueOf(c));

                    // Green always recolours the key and adds the letter to rightLetters. Yellow
                    // and black change the key only if the letter is not already there. Because
                    // rows are replayed top to bottom, a letter that was black in row 1 and green
                    // in row 2 ends up green.
                    if (c == r) {
                        cell.setBackgroundResource(R.drawable.bg_answer_green);
                        buttonView.setBackgroundResource(R.drawable.btn_green);
                        buttonView.setTag(R.id.btn_background_color, R.drawable.btn_green);
                        rightLetters.add(String.valueOf(c));
                    } else {
                        if (right.contains(String.valueOf(c))) {
                            cell.setBackgroundResource(R.drawable.bg_answer_yellow);

                            if (!rightLetters.contains(String.valueOf(c))) {
                                buttonView.setBackgroundResource(R.drawable.btn_yellow);
                                buttonView.setTag(R.id.btn_background_color, R.drawable.btn_yellow);
                            }
                        } else {
                            cell.setBackgroundResource(R.drawable.bg_answer_black);
                            if (!rightLetters.contains(String.valueOf(c))) {

                                buttonView.setTag(R.id.btn_background_color, R.drawable.btn_black);
                                buttonView.setBackgroundResource(R.drawable.btn_black);
                            }
                        }
                    }

                    cell.setText(String.valueOf(c));
                    cell.setTextColor(Color.WHITE);
                    buttonView.setTextColor(Color.WHITE);

                }
            }

            // Runs after the guess replay, so saved yellow letters only colour keys the guesses
            // left untouched, and the hints are drawn last, on the current row.
            markSavedYellowKeys();
            restoreHints();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the string of letters that onHintClick saved for the current mode, one letter per
     * character. For example, "RA" turns R and A yellow unless they already have a colour.
     */
    private void markSavedYellowKeys() {
        String savedYellowKV = MmkvHelper.get().getString(LevelManager.getInstance().getHintLettersKey(dailyMode), "");
        if (savedYellowKV.length() > 0) {
            for (int i = 0; i < savedYellowKV.length(); i++) {
                String c = String.valueOf(savedYellowKV.charAt(i));
                KeyboardTextView kv = (KeyboardTextView) keyViews.get(c);
                // Only a key still at state 0 turns yellow, so green or black from the replayed
                // guesses is kept.
                if ((int) kv.getTag(R.id.btn_background_color) == 0) {
                    kv.setTag(R.id.btn_background_color, R.drawable.btn_yellow);
                    kv.setBackgroundResource(R.drawable.btn_yellow);
                    kv.setTextColor(Color.WHITE);
                }
            }
        }
    }

    private void restoreHints() {
        // Saved as pairs of (position digit, letter)
        String savedHintKV = MmkvHelper.get().getString(LevelManager.getInstance().getHintPositionsKey(dailyMode), "");
        // An odd length cannot be split into pairs, so then nothing is restored. Each position is
        // one digit, which covers positions 0 to 4 of a five-letter word.
        if (savedHintKV.length() > 0 && savedHintKV.length() % 2 == 0) {
            hintLetters.clear();
            for (int i = 0; i < savedHintKV.length(); i = i + 2) {
                // For example, "0S3E" becomes {0 = S, 3 = E}. Because hintLetters is a TreeMap,
                // the loop below shows the hints in position order.
                hintLetters.put(Integer.parseInt(String.valueOf(savedHintKV.charAt(i))), String.valueOf(savedHintKV.charAt(i + 1)));
            }

            for (Map.Entry<Integer, String> e : hintLetters.entrySet()) {
                showHintLetter(e.getKey(), e.getValue());
            }
        }
    }

    /**
     * Turns the letter's key green and shows the letter dimmed at that position in the current
     * row, so the player still has to type it. It also records the pair in hintLetters, and that
     * map is replayed on each new row.
     */
    private void showHintLetter(int index, String letter) {
        KeyboardTextView kv = (KeyboardTextView) keyViews.get(letter);
        kv.setTag(R.id.btn_background_color, R.drawable.btn_green);
        kv.setBackgroundResource(R.drawable.btn_green);
        kv.setTextColor(Color.WHITE);
        // The hint is drawn on LevelManager's current row, so after a wrong guess it moves down to
        // the next row.
        answerViews[LevelManager.getInstance().getCurrentRow()][index].showDimmedText(letter);
        hintLetters.put(index, letter);
    }

    /**
     * Clears all colour state: every KeyboardTextView goes back to white with state 0,
     * rightLetters is emptied, and all 30 cells lose their text and colour. It does not touch
     * hintLetters or the saved hint keys.
     */
    private void resetBoard() {
        int color = Color.parseColor("#FF484848");
        Set<Map.Entry<String, View>> entrySet = keyViews.entrySet();
        for (Map.Entry<String, View> kv : entrySet) {
            View v = kv.getValue();
            if (v instanceof KeyboardTextView) {
                v.setBackgroundResource(R.drawable.btn_white);
                v.setTag(R.id.btn_background_color, 0);
                ((KeyboardTextView) v).setTextColor(color);
            }
        }
        rightLetters.clear();

        for (int i = 0; i < 6; i++) {
            for (int j = 0; j < 5; j++) {
                AnswerTextView cell = answerViews[i][j];
                cell.setText("");
                cell.setBackgroundResource(R.drawable.bg_answer_white);
                cell.setTextColor(color);
            }
        }

        if (dailyMode) {
            levelText.setText(R.string.dialog_daily_title);
        } else {
            levelText.setText(getResources().getString(R.string.main_level) + (LevelManager.getInstance().getLevel() + 1));
        }

        // Submit stays disabled after a reset; this method never re-enables it.
        submitBtn.setEnabled(false);
    }

    public void checkGuess(String guess) {
        // The row of this guess, read before addGuess moves the current row on.
        int row = LevelManager.getInstance().getCurrentRow();
        // Records the guess in the level progress before any colouring, so the hasRemainingTries
        // check and the current row that the later Runnable sees both count this guess.
        LevelManager.getInstance().progress.addGuess(guess);
        // The colours are judged against getRightWord here, while refreshBoard and the hints use
        // getAnswerWord.
        String right = LevelManager.getInstance().getRightWord();
        int correctCount = 0;
        for (int i = 0; i < answerViews[row].length; i++) {
            AnswerTextView answerLabel = answerViews[row][i];
            char c = guess.charAt(i);
            char r = right.charAt(i);
            KeyboardTextView keyView = (KeyboardTextView) keyViews.get(String.valueOf(c));
            // Key colours change at once, but each cell is coloured 400 ms after the one before
            // it. For a five-letter word, cell 0 turns at 0 ms and cell 4 at 1600 ms.
            if (c == r) {
                correctCount++;
                keyView.setBackgroundResource(R.drawable.btn_green);
                keyView.setTag(R.id.btn_background_color, R.drawable.btn_green);
                rightLetters.add(String.valueOf(c));
                answerLabel.setText(answerLabel.getText().toString());
                int delay = i * 400;
                answerLabel.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        answerLabel.setTextColor(Color.WHITE);
                        answerLabel.setBackgroundResource(R.drawable.bg_answer_green);
                        answerLabel.pulse();
                    }
                }, delay);

            } else {
                // Same rule as in refreshBoard: yellow or black recolours the key only if the
                // letter has not yet been green.
                if (right.contains(String.valueOf(c))) {
                    if (!rightLetters.contains(String.valueOf(c))) {
                        keyView.setTag(R.id.btn_background_color, R.drawable.btn_yellow);
                        keyView.setBackgroundResource(R.drawable.btn_yellow);
                    }
                    answerLabel.setText(answerLabel.getText().toString());
                    int delay = i * 400;
                    answerLabel.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            answerLabel.setTextColor(Color.WHITE);
                            answerLabel.setBackgroundResource(R.drawable.bg_answer_yellow);
                            answerLabel.pulse();
                        }
                    }, delay);

                } else {
                    if (!rightLetters.contains(String.valueOf(c))) {
                        keyView.setTag(R.id.btn_background_color, R.drawable.btn_black);
                        keyView.setBackgroundResource(R.drawable.btn_black);
                    }
                    answerLabel.setText(answerLabel.getText().toString());
                    int delay = i * 400;
                    answerLabel.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            answerLabel.setTextColor(Color.WHITE);
                            answerLabel.setBackgroundResource(R.drawable.bg_answer_black);
                            answerLabel.pulse();
                        }
                    }, delay);

                }
            }
            keyView.setTextColor(Color.WHITE);
        }
        // The guess is right only when all five positions match.
        boolean isRight = correctCount == 5;
        submitBtn.setEnabled(false);

        hintView.setHintText(String.valueOf(computeHintCost(MmkvHelper.get().getString(dailyMode ? "key_daily_last_hint_level_key" : "key_last_hint_level_key", ""))));

        // The hint button stays disabled until every cell has been revealed, so a hint cannot be
        // drawn onto a row that is still animating.
        hintView.setEnabled(false);
        // Runs once the reveal is over, 400 ms per cell (2000 ms for five). After a wrong guess
        // with tries left, it only re-shows the hint letters on the new current row. Otherwise the
        // level ends.
        rootView.postDelayed(new Runnable() {
            @Override
            public void run() {
                hintView.setEnabled(true);
                if (!isRight && LevelManager.getInstance().progress.hasRemainingTries()) {
                    for (Map.Entry<Integer, String> entry : hintLetters.entrySet()) {
                        showHintLetter(entry.getKey(), entry.getValue());
                    }
                } else {

                    // The level result is passed to finishLevel before the analytics events, the
                    // dialogs and the board reset.
                    LevelManager.getInstance().finishLevel(isRight);
                    hidePopTip();
                    // The price drops to the base 200 at once, since the next level has no hints
                    // or key colours yet.
                    hintView.setHintText(String.valueOf(200));
                    // In daily mode previousLevel is −1, so the "puzzle_start" event then logs
                    // level 0, and the review and delayed pop-up checks, which need 2 or more,
                    // never fire.
                    int previousLevel = dailyMode ? -1 : LevelManager.getInstance().getLevel() + 1;
                    List<String> cheatList = LevelManager.getInstance().getLevelInfo().getAnswerList();

                    LevelManager.getInstance().progress.recordResult(isRight);
                    if (dailyMode) {
                        Analytics.logEvent("daily_finish", "isRight", isRight ? "success" : "fail");
                    }
                    Analytics.logEvent("puzzle_start", "level", String.valueOf(previousLevel + 1));
                    if (isRight) {
                        Analytics.logEvent("puzzle_finish", "isRight", "success");
                        // The WinDialog callback leaves daily mode after a daily win. After a
                        // regular win with previousLevel equal to 2, it starts the Play in-app
                        // review flow.
                        WinDialog.show(getActivity(), right, previousLevel, cheatList, new Runnable() {
                            @Override
                            public void run() {
                                if (dailyMode) {
                                    exitDailyMode();
                                } else {
                                    if (previousLevel == 2) {
                                        FragmentActivity activity = getActivity();
                                        ReviewManager manager = ReviewManagerFactory.create(activity);
                                        manager.requestReviewFlow().addOnCompleteListener(new ReviewFlowListener(manager, activity));
                                    }
                                }
                            }
                        });

                    } else {
                        Analytics.logEvent("puzzle_finish", "isRight", "fail");
                        // After a loss, the right word is shown in lower case as a toast.
                        ToastUtil.makeText(App.getInstance(), right.toLowerCase(), Toast.LENGTH_SHORT).show();
                        if (previousLevel >= 2) {
                            new Handler().postDelayed(new DelayedPopupTask(this), 2000);
                        }
                        if (previousLevel == 2) {
                            FragmentActivity activity = getActivity();

                            ReviewManager manager = ReviewManagerFactory.create(activity);

                            manager.requestReviewFlow().addOnCompleteListener(new ReviewFlowListener(manager, activity));
                        }
                        // A lost daily puzzle returns here, skipping the reset and the hint-key
                        // removal below; exitDailyMode clears the hints and redraws the regular
                        // board itself.
                        if (dailyMode) {
                            exitDailyMode();
                            return;
                        }
                    }

                    // Clears the finished level's board and removes the saved hint letters and
                    // positions for the current mode, so the next level starts with no hints.
                    resetBoard();
                    MmkvHelper.get().remove(LevelManager.getInstance().getHintLettersKey(dailyMode));
                    MmkvHelper.get().remove(LevelManager.getInstance().getHintPositionsKey(dailyMode));
                    hintLetters.clear();
                }
            }
        }, answerViews[row].length * 400);
    }


    /**
     * Hint letters by position in the word. The TreeMap keeps them sorted by position, and the map
     * outlives single guesses, so each new row shows them again.
     */
    Map<Integer, String> hintLetters = new TreeMap<>();

    /**
     * Gives a hint in two stages. First it names a letter of the answer whose key has never been
     * coloured and turns that key yellow. Once every answer letter has a coloured key, it reveals
     * the first position that no earlier guess got right and that is not yet hinted. Gold is taken
     * only when one of these hints is given.
     */
    public void onHintClick(View v) {
        int currentHintPrice = computeHintCost(MmkvHelper.get().getString(dailyMode ? "key_daily_last_hint_level_key" : "key_last_hint_level_key", ""));
        // The price is read before the current level is recorded as the last-hint level, so the
        // first hint on a level costs the base 200 and later ones escalate. The level is recorded
        // even if the gold check below then refuses the hint.
        MmkvHelper.get().putString(dailyMode ? "key_daily_last_hint_level_key" : "key_last_hint_level_key", String.valueOf(LevelManager.getInstance().getLevel()));

        if (currentHintPrice > UserManager.getInstance().getUser().getGold()) {
            TipDialog.show(getActivity(), getString(R.string.dialog_hint_tip_char3, currentHintPrice));
            return;
        }

        // onHintUsed is called before any hint is chosen, and before it is known whether one
        // exists.
        LevelManager.getInstance().onHintUsed();

        StringBuilder stringBuilder = new StringBuilder();

        // Builds the labels of every key with a non-zero colour state. The cast is inside the try,
        // so a key that is not a KeyboardTextView, or whose tag is not an Integer, is skipped with
        // a printed trace.
        Set<Map.Entry<String, View>> entrySet = keyViews.entrySet();
        for (Map.Entry<String, View> kv : entrySet) {
            try {
                KeyboardTextView keyView = (KeyboardTextView) kv.getValue();
                int keyState = (int) keyView.getTag(R.id.btn_background_color);
                if (keyState != 0) {
                    stringBuilder.append(keyView.getTag());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        String pressedKeys = stringBuilder.toString();
        String rightKV = LevelManager.getInstance().getAnswerWord();
        StringBuilder rightKVBuilder = new StringBuilder();
        rightKVBuilder.append(rightKV);

        String unpressedRightKV = null;

        // Takes the first letter of the answer that is not among the coloured keys. With the
        // answer "CRANE" and C and R already coloured, the hint is A.
        for (int j = 0; j < rightKVBuilder.length(); j++) {
            String currentLetter = String.valueOf(rightKVBuilder.charAt(j));
            boolean hint = !pressedKeys.contains(currentLetter);
            if (hint) {
                unpressedRightKV = currentLetter;
                break;
            }
        }

        if (unpressedRightKV != null) {
            String msg = getString(R.string.dialog_hint_tip_char, unpressedRightKV);
            TipDialog.show(getActivity(), msg);

            KeyboardTextView keyView = (KeyboardTextView) keyViews.get(unpressedRightKV.toUpperCase());
            if (keyView != null) {
                keyView.setTag(R.id.btn_background_color, R.drawable.btn_yellow);
                keyView.setBackgroundResource(R.drawable.btn_yellow);
                keyView.setTextColor(Color.WHITE);
            }

            String savedHints = MmkvHelper.get().getString(LevelManager.getInstance().getHintLettersKey(dailyMode), "");
            // Adds the letter to the saved hint-letter string, which markSavedYellowKeys reads
            // when the board is redrawn. The price shown on the button is worked out before the
            // gold is taken, and from the new key states.
            MmkvHelper.get().putString(LevelManager.getInstance().getHintLettersKey(dailyMode), savedHints + unpressedRightKV);
            hintView.setHintText(String.valueOf(computeHintCost(MmkvHelper.get().getString(dailyMode ? "key_daily_last_hint_level_key" : "key_last_hint_level_key", ""))));
            UserManager.getInstance().addGold(-currentHintPrice);
            return;
        }

        List<String> answerList = LevelManager.getInstance().getLevelInfo().getAnswerList();


        // Starting at the word length means "no position found". If every position was solved or
        // hinted, nothing below runs, and no gold is taken.
        int hintIndex = rightKVBuilder.length();

        // A position qualifies when no earlier guess in getAnswerList had the right letter there
        // and hintLetters has no entry for it. For example, if only position 0 was ever green, the
        // first click picks position 1, and the next picks position 2.
        for (int j = 0; j < rightKVBuilder.length(); j++) {
            boolean hint = true;
            for (int i = 0; i < answerList.size(); i++) {
                char ch = answerList.get(i).charAt(j);
                char right = rightKVBuilder.charAt(j);
                if (ch == right) {
                    hint = false;
                    break;
                }
            }

            if (hint && !(hintLetters.keySet().contains(j))) {
                hintIndex = j;
                break;
            }
        }
        if (hintIndex < rightKVBuilder.length()) {
            String letter = String.valueOf(rightKVBuilder.charAt(hintIndex));
            String msg = getString(R.string.dialog_hint_tip_char2, letter, hintIndex + 1);
            TipDialog.show(getActivity(), msg);

            showHintLetter(hintIndex, letter);

            UserManager.getInstance().addGold(-currentHintPrice);

            String savedHintKV = MmkvHelper.get().getString(LevelManager.getInstance().getHintPositionsKey(dailyMode), "");
            // Appends the position digit and the letter as one pair, such as "2A", in the format
            // restoreHints reads back.
            MmkvHelper.get().putString(LevelManager.getInstance().getHintPositionsKey(dailyMode), savedHintKV + hintIndex + letter);
        }
    }

    // A repeated hint on the same level costs more for every green or yellow key
    private int computeHintCost(String lastHintLevel) {
        // Starts at 200. When lastHintLevel matches the current level, it adds 150 for each green
        // key and 100 for each yellow key. For example, two green keys and one yellow key give 200
        // + 300 + 100 = 600. On any other level, and when lastHintLevel is empty, the price stays
        // 200.
        int currentCost = 200;
        // Compares the level number as text with the value stored by onHintClick, which always
        // stores getLevel() for both modes, under separate keys.
        if ((String.valueOf(LevelManager.getInstance().getLevel())).equals(lastHintLevel)) {
            Set<Map.Entry<String, View>> entrySet = keyViews.entrySet();
            for (Map.Entry<String, View> kv : entrySet) {
                try {
                    KeyboardTextView keyView = (KeyboardTextView) kv.getValue();
                    int keyState = (int) keyView.getTag(R.id.btn_background_color);
                    if (keyState == R.drawable.btn_green) {
                        currentCost = currentCost + 150;
                    } else if (keyState == R.drawable.btn_yellow) {
                        currentCost = currentCost + 100;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return currentCost;
    }


    @Override
    public void onStop() {
        super.onStop();
        // Progress is saved whenever the fragment stops.
        LevelManager.getInstance().progress.save();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMoneyChangedEvent(MoneyChangedEvent event) {
        moneyView.animateTo(1, UserManager.getInstance().getUser().getGold());
        // The event may be null; the gold counter still updates, but the coin animation plays only
        // for a positive offset.
        if (event != null && event.offset > 0) {
            goldAnimView.playAnimation();
        }
    }

}
