package com.cyvolio.mediaplayer;

import java.util.ArrayList;

/**
 * Picks a player for a path: the alternatives are tried in the order they were added, and the
 * first whose rule accepts the path has its action run. Nothing runs when none accepts it.
 */
public class PlayerChooser {
    private final String mPath;
    private final ArrayList<PlayerAlternative> mAlternatives = new ArrayList<PlayerAlternative>();

    public interface PlayerAlternative {
        boolean rule(String arg);

        void action();
    }

    public PlayerChooser(String path) {
        mPath = path;
    }

    public PlayerChooser addAlternative(PlayerAlternative alternative) {
        if (alternative != null) {
            mAlternatives.add(alternative);
        }
        return this;
    }

    public void decide() {
        for (PlayerAlternative alternative : mAlternatives) {
            if (alternative.rule(mPath)) {
                alternative.action();
                return;
            }
        }
    }
}
