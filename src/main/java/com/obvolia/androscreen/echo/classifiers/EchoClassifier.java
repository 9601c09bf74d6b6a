/*
 * Keeps one process-wide classifier that decides whether a parsed notification is important and
 * learns from feedback. getInstance stores the context and builds the singleton, whose constructor
 * starts a background load: first the saved model in app-private storage, then the bundled asset
 * model. Until that load finishes, or if both reads fail, classifier stays null, so isImportant
 * returns false and updateClassifier does nothing. Classifying and learning share one feature
 * list: filtered title and content words, the package name with dots replaced, and the app
 * category when known. After learning, the model is written back only when more than a day has
 * passed since the last recorded sync.
 */
package com.obvolia.androscreen.echo.classifiers;

import android.content.Context;
import android.os.AsyncTask;
import android.text.format.DateUtils;
import android.text.format.Time;

import com.obvolia.androscreen.echo.App;
import com.obvolia.androscreen.echo.Config;
import com.obvolia.androscreen.echo.NotificationParserResult;
import com.obvolia.androscreen.echo.SimpleLogger;
import com.obvolia.androscreen.echo.db.AppStat;
import com.obvolia.androscreen.echo.db.NotificationEntry;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.List;

public class EchoClassifier {
    /**
     * Set on the first getInstance call; later calls return it and ignore their context.
     */
    private static EchoClassifier instance = null;
    /**
     * Stays null until LoadClassifierTask assigns it on a background thread.
     */
    private static Classifier<String, Boolean> classifier = null;
    private static Context context = null;
    /**
     * Asset path of the bundled default model, read only when the saved copy cannot be read.
     */
    private static String modelname = "model/echoclassifier.model";
    /**
     * Name of the app-private file that SaveClassifierTask writes and LoadClassifierTask tries
     * first.
     */
    private static String filename = "currentclassifier.model";

    /**
     * Loading starts here, so context must be set before the task runs; getInstance assigns it
     * before construction.
     */
    protected EchoClassifier() {
        (new LoadClassifierTask()).execute("");
    }

    /**
     * Only the first call's context is kept, because context is assigned only while instance is
     * null.
     */
    public static EchoClassifier getInstance(Context ctx) {
        if (instance == null) {
            context = ctx;
            instance = new EchoClassifier();
        }
        return instance;
    }

    public boolean isImportant(NotificationParserResult entry) {
        if (classifier == null) return false;

        // For example, title "Meeting now" and content "at room B" join to "Meeting now at room
        // B", which filters to meeting, now, room, because words of two letters or fewer are
        // dropped.
        List<String> text = TextFilter.filter(concat(entry.getTitleText(),entry.getContentText()));
        // Dots become plus signs, so com.example.app is added as the single feature
        // com+example+app.
        text.add(nameEscape(entry.getPackageName()));

        // The category is added only when AppStat knows it, so unknown apps contribute no category
        // feature.
        String category = AppStat.getCategoryByPackage(entry.getPackageName());
        if (!category.equals(AppStat.CATEGORY_UNKNOWN)) {
            text.add(category);
        }

        // getCategory on the classification result is the Boolean verdict.
        return classifier.classify(text).getCategory();
    }

    /**
     * Builds the same features as isImportant, but from the stored entry, so learned and
     * classified inputs have the same shape.
     */
    public void updateClassifier(NotificationEntry entry, boolean yesOrNo, int classifyCount) {
        if (classifier == null) return;

        List<String> text = TextFilter.filter(concat(entry.title,entry.content));
        text.add(nameEscape(entry.packageID));

        String category = AppStat.getCategoryByPackage(entry.packageID);
        if (!category.equals(AppStat.CATEGORY_UNKNOWN)) {
            text.add(category);
        }

        // Learning repeats classifyCount times to weight the feedback; a count of zero or less
        // learns nothing but still reaches the daily save check.
        for(int i = 0; i < classifyCount; i++) {
            classifier.learn(yesOrNo, text);
        }

        // save to file if is not done for today
        Config config = App.get().getConfig();
        long previousTime = config.getLastSync();
        Time curTime = new Time();
        curTime.setToNow();
        long now = curTime.toMillis(false);

        // The timestamp is updated before the background save runs, so a save that fails is not
        // retried until another day has passed.
        if (now - previousTime > DateUtils.DAY_IN_MILLIS) {
            config.setLastSync(now);
            (new SaveClassifierTask()).execute("");
        }
    }

    /**
     * String.format renders a null argument as the text null, which then passes the filter as a
     * word.
     */
    private String concat(String s1, String s2) {
        return String.format("%s %s", s1, s2);
    }

    /**
     * The pattern escapes the dot, so only literal dots are replaced rather than every character.
     */
    private String nameEscape(String name) {
        return name.replaceAll("\\.", "+");
    }

    /**
     * Returns true whether or not a model loaded; success shows only in classifier becoming
     * non-null.
     */
    private class LoadClassifierTask extends AsyncTask<String, Void, Boolean> {
        protected Boolean doInBackground(String... filename) {
            // read current model
            try {
                // Any exception here, including a missing file on first run, falls through to the
                // asset model.
                ObjectInputStream ois = new ObjectInputStream(context.openFileInput(EchoClassifier.filename));
                classifier = (Classifier<String, Boolean>) ois.readObject();
                ois.close();

                SimpleLogger.log("===== Loaded current model: " + EchoClassifier.filename + " =====");
            } catch (Exception e) {
                // read default model
                try {
                    // If this read also fails, classifier stays null and the errors are only
                    // logged.
                    ObjectInputStream ois = new ObjectInputStream(context.getAssets().open(EchoClassifier.modelname));
                    classifier = (Classifier<String, Boolean>) ois.readObject();

                    ois.close();

                    SimpleLogger.log("===== Loaded model: " + EchoClassifier.modelname + " =====");
                } catch (Exception ef) {
                    SimpleLogger.log("Problem found when reading: " + EchoClassifier.modelname);
                    ef.printStackTrace();
                }
            }

            return true;
        }

        protected void onProgressUpdate(Void... progress) {}

        protected void onPostExecute(Boolean result) {}
    }

    /**
     * Serializes the model classifier currently holds into the private file, replacing the earlier
     * copy.
     */
    private class SaveClassifierTask extends AsyncTask<String, Void, Boolean> {
        protected Boolean doInBackground(String... filename) {
            try {
                ObjectOutputStream oos = new ObjectOutputStream(context.openFileOutput(EchoClassifier.filename, Context.MODE_PRIVATE));
                oos.writeObject(classifier);
                oos.close();

                SimpleLogger.log("===== Saved model: " + EchoClassifier.filename + " =====");
            } catch (Exception e) {
                SimpleLogger.log("Problem found when writing: " + EchoClassifier.filename);
                e.printStackTrace();
            }

            return true;
        }

        protected void onProgressUpdate(Void... progress) {

        }

        protected void onPostExecute(Boolean result) {

        }
    }
}
