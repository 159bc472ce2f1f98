package com.dalrito.sodahome;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dalrito.library.MRAActivity;
import com.dalrito.library.Variable;

/**
 * Winner screen of the two-player games (red won). GameActivity starts it with the hits of each
 * side in the int extras "RED" and "BLUE"; PkResultblue and PkResultruler show the other outcomes.
 */
public class PkResult extends MRAActivity {

    protected String winner = "Red wins";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pk_result);
        InitParmeter();
        InitIntenerface();
        InitTouch();
    }

    @Override
    public void InitParmeter() {
        Variable.NextPage = Variable.Page.MenuActivity;
    }

    @Override
    public void InitIntenerface() {
        ((TextView) findViewById(R.id.winnerText)).setText(winner);
        ((TextView) findViewById(R.id.redText)).setText("RED " + getIntent().getIntExtra("RED", 0));
        ((TextView) findViewById(R.id.blueText)).setText("BLUE " + getIntent().getIntExtra("BLUE", 0));
        LayoutScanner(findViewById(R.id.pkFLayout));
    }

    @Override
    public void InitTouch() {
        findViewById(R.id.backView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Variable.LastPage = Variable.NowPage;
                Variable.NowPage = Variable.Page.MenuActivity;
                startActivity(new Intent(PkResult.this, MenuActivity.class));
                finish();
            }
        });
    }
}
