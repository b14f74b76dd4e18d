/*
 * Shows the stored exam name, or the app name when that name is empty, above log in and sign up
 * buttons; both buttons pass every extra of the intent that opened this screen on to the next one.
 */
package com.app.EdugorillaTest1.Views;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.app.EdugorillaTest1.Helpers.CommonMethods;
import com.app.EdugorillaTest1.R;

/** Start screen of a single-exam app: the exam, then log in or sign up (the push extras go along). */
public class IntroActivity extends AppCompatActivity {

    @BindView(R.id.intro_exam_name)
    TextView intro_exam_name;
    @BindView(R.id.btn_intro_login)
    Button btn_login;
    @BindView(R.id.btn_intro_signup)
    Button btn_signup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro);
        // Binding must come after setContentView so that the @BindView fields find their views.
        ButterKnife.bind(this);

        String exam_name = CommonMethods.getExamName(this);
        // isEmpty is called directly on the result, so getExamName is expected to return a string,
        // not null.
        intro_exam_name.setText(exam_name.isEmpty() ? getString(R.string.app_name) : exam_name);

        // putExtras(getIntent()) copies all incoming extras, such as the "data", "student",
        // "test_taken" and "test_avail" set by LanguageActivity.nextScreen, onto the login or
        // sign-up intent.
        btn_login.setOnClickListener(v -> startActivity(new Intent(this, LoginActivity.class).putExtras(getIntent())));
        btn_signup.setOnClickListener(v -> startActivity(new Intent(this, SignUpActivity.class).putExtras(getIntent())));
    }
}
