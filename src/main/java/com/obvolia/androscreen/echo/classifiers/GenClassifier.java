/*
 * A standalone main builds the bundled default model. It reads a comma-separated dataset, teaches
 * a BayesClassifier one example per row, and serializes the result to the asset path that
 * EchoClassifier falls back to. Each example's features are only the package name and the app
 * category, with no text words.
 */
package com.obvolia.androscreen.echo.classifiers;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GenClassifier {
    public static List<StructuredData> loadDataset(String filename) {
        try {
            BufferedReader br = new BufferedReader(new FileReader(filename));

            List<StructuredData> dataset = new ArrayList<>();
            String line;
            while ((line = br.readLine()) != null) {
                // Fields are taken by position: column 1 is the package with single quotes
                // removed, column 2 the category, and column 3 the label, where only the exact
                // text 1 means important; column 0 is skipped.
                String[] tok = line.split(",");

                StructuredData e = new StructuredData();
                e.pkgname = tok[1].replace("'","");
                e.appcategory = tok[2];
                e.isimportant = tok[3].equals("1");

                dataset.add(e);
            }

            System.out.println("===== Loaded dataset: " + filename + " =====");

            br.close();

            return dataset;
        } catch (IOException e) {
            System.out.println("Problem found when reading: " + filename);
            return null;
        }
    }

    public static void main(String[] args) throws Exception {
        Classifier<String, Boolean> classifier = new BayesClassifier<String, Boolean>();

        System.out.println("Working Directory = " + System.getProperty("user.dir"));

        // The paths are relative, so main must run from the directory that contains the echo
        // module.
        List<StructuredData> dataset = loadDataset("./echo/src/main/java/com/obvolia/androscreen/echo/classifiers/apps_2.txt");
        for(StructuredData e : dataset) {
            classifier.learn(e.isimportant, Arrays.asList(e.pkgname,e.appcategory));
        }

        saveModel("./echo/src/main/assets/model/echoclassifier.model", classifier);
    }

    /**
     * Write errors are printed and swallowed, so the caller cannot tell whether the file was
     * saved.
     */
    public static void saveModel(String filename, Classifier<String, Boolean> model) {
        try {
            ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(filename));
            oos.writeObject(model);
            oos.close();

            System.out.println("===== Saved model: " + filename + " =====");
        } catch (IOException e) {
            System.out.println("Problem found when writing: " + filename);
            e.printStackTrace();
        }
    }
}
