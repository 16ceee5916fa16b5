/*
 * Click handler that plays a voicemail from a URL unless the shared VoicemailPlayer.isPlaying flag
 * shows playback already in progress. In that case it shows a short toast instead.
 */
package com.landavex.heehaw.views.home;

import android.view.View;
import android.widget.Toast;

import com.landavex.heehaw.helpers.VoicemailPlayer;

class VoicemailClickListener implements View.OnClickListener
{

    /**
     * Used only to get a Context for the toast and for the player.
     */
    final HistoricalItemDetailCallView callView;

    private String voiceMailUrl;


    public VoicemailClickListener(HistoricalItemDetailCallView callView, String voiceMailUrl)
    {
        this.callView = callView;
        this.voiceMailUrl = voiceMailUrl;
    }


    @Override
    public void onClick(View v)
    {
        System.out.println("onClick: isMediaFilePlayingNow = " + VoicemailPlayer.isPlaying);

        // The static flag is shared by every listener, so only one voicemail plays at a time
        // across all rows.
        if (VoicemailPlayer.isPlaying)
        {
            Toast.makeText(callView.getContext(), "A Voicemail file is already downloading or playing. Please wait until it is finished.", Toast
                    .LENGTH_SHORT)
                    .show();
        }
        else
        {
            // Each accepted click creates a new player and keeps no reference to it.
            VoicemailPlayer voicemailPlayer = new VoicemailPlayer(callView.getContext());
            voicemailPlayer.play(voiceMailUrl);
        }
    }
}
