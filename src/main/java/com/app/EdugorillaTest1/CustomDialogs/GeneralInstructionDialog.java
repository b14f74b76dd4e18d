/*
 * Builds the full-screen instruction dialog from AllTestData: test name, question count summed
 * over all sections, minutes, a language spinner and the numbered instructions of the chosen
 * language. Before the test, a start tap saves the language as the default, parks the data in
 * ResultIPC, launches MainTestEngine with only the sync code and finishes this activity. In the
 * test, the spinner is disabled and a close button only dismisses.
 */
package com.app.EdugorillaTest1.CustomDialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.app.EdugorillaTest1.Helpers.ResultIPC;
import com.app.EdugorillaTest1.Modals.InstructionModal.InstructionModal;
import com.app.EdugorillaTest1.Modals.TestModals.AllTestData;
import com.app.EdugorillaTest1.Modals.TestModals.LanguageModalFull;
import com.app.EdugorillaTest1.Modals.TestModals.Sections;
import com.app.EdugorillaTest1.R;
import com.app.EdugorillaTest1.Views.MainTestEngine;
import com.pixplicity.easyprefs.library.Prefs;

import java.util.ArrayList;
import java.util.List;

/**
 * The test's general instructions. Before the test: choose the test's language and start it (the test goes
 * to MainTestEngine through ResultIPC). In the test: the same, read-only.
 */
public class GeneralInstructionDialog {

    private final Context context;
    private final AllTestData allTestData;
    private final boolean inTest;
    private final InstructionModal instructionModal;
    /**
     * Built anew by each show call; startTest and the close button dismiss this instance.
     */
    private Dialog dialog;
    private TextView tv_title;
    private TextView tv_instructions;
    /**
     * Language ids as strings in spinner order, so a spinner index maps to the id at the same
     * index here.
     */
    private final List<String> languageIds = new ArrayList<>();
    /**
     * Id of the language shown; showInstructions reads it and startTest saves it.
     */
    private int selected_language;

    public GeneralInstructionDialog(Context context, AllTestData allTestData, boolean inTest, InstructionModal instructionModal) {
        this.context = context;
        this.allTestData = allTestData;
        this.inTest = inTest;
        this.instructionModal = instructionModal;
    }

    public void show() {
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.general_instruction_dialog);
        if (dialog.getWindow() != null) {
            // Set after setContentView so the dialog fills the screen instead of wrapping its
            // content.
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        }

        tv_title = dialog.findViewById(R.id.tv_instruction_title);
        tv_instructions = dialog.findViewById(R.id.tv_instructions);
        TextView tv_test_name = dialog.findViewById(R.id.tv_test_name);
        TextView tv_test_details = dialog.findViewById(R.id.tv_test_details);
        Spinner spinner_language = dialog.findViewById(R.id.spinner_language);
        Button btn_start_test = dialog.findViewById(R.id.btn_start_test);
        Button btn_close = dialog.findViewById(R.id.btn_close);

        int questions = 0;
        for (Sections sections : allTestData.getArrayItemOne().getSectionDetails().getSectionsList()) {
            // Sums every section, e.g. sections of 25 and 30 questions give 55.
            questions += sections.getSectionQuestions().size();
        }
        tv_test_name.setText(allTestData.getArrayItemOne().getTest_name());
        // test_time is a seconds string cut to whole minutes, so "5400" gives 90.
        tv_test_details.setText(context.getString(R.string.test_details_format, questions,
                Integer.parseInt(allTestData.getArrayItemOne().getTest_time()) / 60));

        // the test's languages, by name
        languageIds.addAll(allTestData.getArrayItemThree().getArrayItemThreeList());
        List<String> names = new ArrayList<>();
        int position = 0;
        for (int i = 0; i < languageIds.size(); i++) {
            LanguageModalFull language = allTestData.getLanguageModalFullTreeMap() == null ? null
                    : allTestData.getLanguageModalFullTreeMap().get(Integer.parseInt(languageIds.get(i)));
            // A null map or an unknown id leaves the raw id as the name, so the spinner still
            // lists that language.
            names.add(language != null ? language.getFull_name() : languageIds.get(i));
            // The spinner starts on the saved default language; with no match, position stays 0,
            // the first language.
            if (Integer.parseInt(languageIds.get(i)) == Prefs.getInt("exam_lang_default", 0)) {
                position = i;
            }
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_dropdown_item, names);
        spinner_language.setAdapter(adapter);
        spinner_language.setSelection(position);
        // Set directly so the instructions show and startTest has a language before the spinner
        // reports any selection; languageIds must not be empty, as get(0) would throw.
        selected_language = Integer.parseInt(languageIds.get(position));
        showInstructions();
        spinner_language.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int i, long id) {
                // Each new pick reloads the title and instructions in that language.
                selected_language = Integer.parseInt(languageIds.get(i));
                showInstructions();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        if (inTest) {
            // In the test the language is fixed, so only the close button acts.
            spinner_language.setEnabled(false);
            btn_start_test.setVisibility(View.GONE);
            btn_close.setVisibility(View.VISIBLE);
            btn_close.setOnClickListener(view -> dialog.dismiss());
        } else {
            btn_close.setVisibility(View.GONE);
            btn_start_test.setOnClickListener(view -> startTest());
            // back goes to the instruction screen, which asks before leaving
            dialog.setCancelable(false);
            // With the dialog not cancelable, back is handled here: on key release it goes to the
            // activity's onBackPressed and the event is consumed; the key press returns false and
            // changes nothing.
            dialog.setOnKeyListener((d, keyCode, event) -> {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && context instanceof Activity) {
                    ((Activity) context).onBackPressed();
                    return true;
                }
                return false;
            });
        }
        dialog.show();
    }

    private void showInstructions() {
        // Without a modal the title and instruction views keep their layout text.
        if (instructionModal == null) {
            return;
        }
        String lang = String.valueOf(selected_language);
        if (instructionModal.getInstructions() == null || !instructionModal.getInstructions().containsKey(lang)) {
            // A language missing from the instructions map falls back to the key "1"; the title is
            // read with the same key.
            lang = "1";
        }
        if (instructionModal.getTitle() != null) {
            tv_title.setText(instructionModal.getTitle().get(lang));
        }
        if (instructionModal.getInstructions() != null && instructionModal.getInstructions().get(lang) != null) {
            List<String> lines = new ArrayList<>();
            List<String> instructions = instructionModal.getInstructions().get(lang);
            for (int i = 0; i < instructions.size(); i++) {
                // Numbered from 1 and joined by a blank line, so ["A", "B"] shows "1. A", a blank
                // line, then "2. B".
                lines.add((i + 1) + ". " + instructions.get(i));
            }
            tv_instructions.setText(TextUtils.join("\n\n", lines));
        }
    }

    private void startTest() {
        // Saved so the next instruction dialog preselects this language.
        Prefs.putInt("exam_lang_default", selected_language);
        ResultIPC.INSTANCE.setInstructionModal(instructionModal);
        // The test data stays in the ResultIPC singleton and only its int code goes in the intent,
        // under "bigdata:synccode".
        int sync_code = ResultIPC.INSTANCE.setLargeData(allTestData);
        Intent intent = new Intent(context, MainTestEngine.class);
        intent.putExtra("bigdata:synccode", Integer.valueOf(sync_code));
        context.startActivity(intent);
        // Dismissed before the activity finishes, so the dialog's window is not left attached to a
        // finished activity.
        dialog.dismiss();
        if (context instanceof Activity) {
            ((Activity) context).finish();
        }
    }
}
