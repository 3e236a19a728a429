// Stand-in for Braze's content cards panel: a fragment listing the current user's cards as text.
package com.braze.ui.contentcards;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.braze.Braze;

public class ContentCardsFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout list = new LinearLayout(inflater.getContext());
        list.setOrientation(LinearLayout.VERTICAL);
        // Plain TextViews here; Braze's fragment shows styled cards in a refreshable list.
        for (String card : Braze.getInstance(inflater.getContext()).getContentCards()) {
            TextView text = new TextView(inflater.getContext());
            text.setText(card);
            text.setPadding(24, 24, 24, 24);
            list.addView(text);
        }
        return list;
    }
}
