// Stand-in for the engine process: the file chooser of <input type=file>.
package engine;

import com.teamdev.jxbrowser.chromium.internal.ipc.message.OnRunFileChooserMessage;
import org.jsoup.nodes.Element;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import static com.teamdev.jxbrowser.chromium.internal.ipc.message.MessageUIDGenerator.generate;

/**
 * Runs the file chooser of an {@code <input type=file>} when it is activated (a click on it):
 * asks the library (OnRunFileChooser, answered by its DialogHandler) and makes the chosen files
 * the input's value, their names joined by ", ". A cancelled chooser leaves the value as it was.
 */
final class FileChooser {

    /** The paths chosen for each file input, which a form submits. */
    private static final Map<Element, List<String>> chosen =
            Collections.synchronizedMap(new WeakHashMap<Element, List<String>>());

    private FileChooser() {
    }

    /** The paths last chosen for the file input, or none. */
    static List<String> files(Element input) {
        List<String> paths = chosen.get(input);
        return paths == null ? Collections.<String>emptyList() : paths;
    }

    /** Returns whether files were chosen. */
    static boolean choose(Browser b, Element input) {
        // FileChooserMode's values: OPEN 0, OPEN_MULTIPLE 1, OPEN_FOLDER 2.
        int mode = input.hasAttr("webkitdirectory") ? 2 : input.hasAttr("multiple") ? 1 : 0;
        OnRunFileChooserMessage answer = (OnRunFileChooserMessage) b.channel.post(
                new OnRunFileChooserMessage(generate(), mode, "", "",
                                            input.attr("accept"), ""));
        String files = answer == null ? null : answer.getSelectedFiles();
        if (files == null || files.isEmpty()) {
            return false;
        }
        StringBuilder value = new StringBuilder();
        List<String> paths = new ArrayList<String>();
        for (String path : files.split("\\|")) {
            if (!path.isEmpty()) {
                value.append(value.length() == 0 ? "" : ", ").append(new File(path).getName());
                paths.add(path);
            }
        }
        // All chosen names joined by ", " become the value, unlike Chromium, which reports only
        // the first file, as C:\fakepath\ and its name.
        input.attr("value", value.toString());
        chosen.put(input, paths);
        return true;
    }
}
