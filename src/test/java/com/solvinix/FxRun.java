package com.solvinix;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** What the effects tests read from a run of the start. */
final class FxRun {
    private FxRun() {}

    /** The counts "/ranksfx count" answered, in order. */
    static List<Integer> counts(String out) {
        List<Integer> counts = new ArrayList<>();
        // Matches come in output order, so the list follows the order of the count lines. Other
        // lines are skipped.
        Matcher m = Pattern.compile("Effets actifs : (\\d+)").matcher(out);
        while (m.find()) counts.add(Integer.parseInt(m.group(1)));
        return counts;
    }
}
