/*
 * Walks the user through a fixed series of full-screen tutorial images and then opens Tournament.
 * The counter field is the only state: the drawable numbered counter + 1 is shown, so counter runs
 * from 0 (tut1) to 8 (tut9). Next advances it through btnNextClicked and Back steps it down
 * through btnBackClicked. Skip, the system back key, or Next on the last image start Tournament
 * and finish this activity, so it is not left on the back stack.
 */
package com.cytavio.whowins.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.cytavio.whowins.R;

public class Tutorial extends Activity
{
    /**
     * Index of the image on screen, one below its drawable number; for example, counter 3 means
     * tut4 is displayed.
     */
    private int counter = 0;
    private LinearLayout llBackground;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutorial);
        this.llBackground = (LinearLayout) this.findViewById(R.id.llBackground);

        final Button _btnGotIt = (Button)findViewById(R.id.btnGotIt);
        final Button _btnBack = (Button)findViewById(R.id.btnBack);
        Button _btnSkip = (Button)findViewById(R.id.btnSkip);

        // Matches the starting counter of 0.
        this.llBackground.setBackgroundResource(R.drawable.tut1);

        // There is no earlier image on the first screen, so Back starts hidden.
        if(counter == 0)
            _btnBack.setVisibility(View.GONE);

        _btnGotIt.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // After any Next there is an image to go back to, so Back is shown. On the last
                // image, Next leaves the screen instead.
                _btnBack.setVisibility(View.VISIBLE);
                btnNextClicked();
            }
        });

        _btnBack.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Going back from counter 1 lands on the first image, so Back is hidden before the
                // step is taken.
                if (counter == 1) {
                    _btnBack.setVisibility(View.GONE);
                }
                btnBackClicked();
            }
        });

        _btnSkip.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent _i = new Intent(Tutorial.this, Tournament.class);
                Tutorial.this.startActivity(_i);
                Tutorial.this.finish();
            }
        });
    }

    /**
     * The system back key leaves the tutorial for Tournament rather than returning to the previous
     * screen.
     */
    @Override
    public void onBackPressed() {
        Intent _i = new Intent(this, Tournament.class);
        startActivity(_i);
        finish();
    }

    /**
     * Shows the image before the current one and decrements the counter. For example, counter 3
     * (tut4) becomes 2, showing tut3. Counter 0 matches no case, so nothing changes.
     */
    private void btnBackClicked()
    {
        switch (counter)
        {
            case 1:
                this.llBackground.setBackgroundResource(R.drawable.tut1);
                counter--;
                break;
            case 2:
                this.llBackground.setBackgroundResource(R.drawable.tut2);
                counter--;
                break;
            case 3:
                this.llBackground.setBackgroundResource(R.drawable.tut3);
                counter--;
                break;
            case 4:
                this.llBackground.setBackgroundResource(R.drawable.tut4);
                counter--;
                break;
            case 5:
                this.llBackground.setBackgroundResource(R.drawable.tut5);
                counter--;
                break;
            case 6:
                this.llBackground.setBackgroundResource(R.drawable.tut6);
                counter--;
                break;
            case 7:
                this.llBackground.setBackgroundResource(R.drawable.tut7);
                counter--;
                break;
            case 8:
                this.llBackground.setBackgroundResource(R.drawable.tut8);
                counter--;
                break;
        }
    }

    /**
     * Shows the image after the current one and increments the counter. For example, counter 7
     * (tut8) becomes 8, showing tut9. At counter 8 it opens Tournament without changing the
     * counter.
     */
    private void btnNextClicked()
    {
        switch (counter)
        {
            case 0:
                this.llBackground.setBackgroundResource(R.drawable.tut2);
                counter++;
                break;
            case 1:
                this.llBackground.setBackgroundResource(R.drawable.tut3);
                counter++;
                break;
            case 2:
                this.llBackground.setBackgroundResource(R.drawable.tut4);
                counter++;
                break;
            case 3:
                this.llBackground.setBackgroundResource(R.drawable.tut5);
                counter++;
                break;
            case 4:
                this.llBackground.setBackgroundResource(R.drawable.tut6);
                counter++;
                break;
            case 5:
                this.llBackground.setBackgroundResource(R.drawable.tut7);
                counter++;
                break;
            case 6:
                this.llBackground.setBackgroundResource(R.drawable.tut8);
                counter++;
                break;
            case 7:
                this.llBackground.setBackgroundResource(R.drawable.tut9);
                counter++;
                break;
            case 8:
                Intent _i = new Intent(Tutorial.this, Tournament.class);
                this.startActivity(_i);
                this.finish();
                break;
        }
    }
}
