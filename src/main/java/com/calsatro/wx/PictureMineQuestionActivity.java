/*
 * Builds the FAQ screen at runtime. onCreate inflates a layout holding an empty vertical list,
 * then for every row of QUESTIONS adds a bold question TextView followed by a plain answer
 * TextView, so the screen shows exactly as many pairs as the table has rows. The only interaction
 * is the back icon, which onClick routes to closeActivity.
 */
package com.calsatro.wx;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.util.ScreenUtils;

/**
 * The FAQ page (Mine tab and the payment screens): each question with its answer, from string
 * resources. The back icon closes it.
 */
public class PictureMineQuestionActivity extends PictureBaseActivity implements View.OnClickListener {

    // Question and answer string of each entry, in the order shown.
    public static final int[][] QUESTIONS = {
            {R.string.picture_our_question01_Q, R.string.picture_our_question01_A},
            {R.string.picture_our_question02_Q, R.string.picture_our_question02_A},
            {R.string.picture_our_question03_Q, R.string.picture_our_question03_A},
            {R.string.picture_our_question04_Q, R.string.picture_our_question04_A},
            {R.string.picture_our_question05_Q, R.string.picture_our_question05_A},
            {R.string.picture_our_question06_Q, R.string.picture_our_question06_A},
            {R.string.picture_our_question07_Q, R.string.picture_our_question07_A},
            {R.string.picture_our_question08_Q, R.string.picture_our_question08_A},
    };

    public ImageView backButton;
    public TextView titleText;
    public LinearLayout questionList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_picture_mine_question);
        backButton = (ImageView) findViewById(R.id.back_iv);
        backButton.setOnClickListener(this);
        titleText = (TextView) findViewById(R.id.title_toptv);
        titleText.setText(getString(R.string.title_name, getString(R.string.picture_questions)));
        questionList = (LinearLayout) findViewById(R.id.question_list);
        // Padding is 16 dp converted to pixels once, so every row scales with screen density. Each
        // question gets a quarter of it below and each answer half, which keeps an answer close to
        // its question and separates one pair from the next.
        int padding = ScreenUtils.dpToPx(this, 16);
        for (int[] entry : QUESTIONS) {
            TextView question = new TextView(this);
            // entry[0] and entry[1] are string resource ids, so setText(int) resolves them in the
            // current locale; every row of QUESTIONS must hold at least two ids or the index
            // throws.
            question.setText(entry[0]);
            question.setTypeface(Typeface.DEFAULT_BOLD);
            question.setPadding(padding, padding, padding, padding / 4);
            questionList.addView(question);
            TextView answer = new TextView(this);
            answer.setText(entry[1]);
            answer.setPadding(padding, 0, padding, padding / 2);
            questionList.addView(answer);
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks from any other view are ignored.
        if (v.getId() == R.id.back_iv) {
            closeActivity();
        }
    }
}
