package com.app.EdugorillaTest1.Views;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the screens a logged-out user sees (login, sign-up).
 */
public class EdugorillaAppCompatActivity extends AppCompatActivity {
}
