package com.zalralor.devpackage.home;

import androidx.appcompat.app.AppCompatActivity;

// SKELETON: filled in under issue 4.
public class HomeActivity extends AppCompatActivity {
}
