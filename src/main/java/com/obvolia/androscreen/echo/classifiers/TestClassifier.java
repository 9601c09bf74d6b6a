/*
 * Standalone check that loads the bundled asset model and prints its verdicts for four inputs. The
 * inputs are two plain sentences, a sentence plus package and category features, and those two
 * features alone. The added features use the same plus-for-dot package form and category string
 * that EchoClassifier builds on the device.
 */
package com.obvolia.androscreen.echo.classifiers;

import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.List;

public class TestClassifier {
    public static Classifier<String, Boolean> loadModel(String filename) {
        try {
            ObjectInputStream ois = new ObjectInputStream(new FileInputStream(filename));
            Classifier<String, Boolean> model = (Classifier<String, Boolean>) ois.readObject();

            ois.close();

            System.out.println("===== Loaded model: " + filename + " =====");

            return model;
        } catch (Exception e) {
            System.out.println("Problem found when reading: " + filename);
            e.printStackTrace();
            return null;
        }
    }

    public static void main(String[] args) throws Exception {
        System.out.println("Working Directory = " + System.getProperty("user.dir"));

        Classifier<String, Boolean> classifier = loadModel("./echo/src/main/assets/model/echoclassifier.model");
        // The filter drops words of two letters or fewer, so "today is a sunny day" becomes today,
        // sunny, day.
        System.out.println(classifier.classify(TextFilter.filter("today is a sunny day")).getCategory());
        System.out.println(classifier.classify(TextFilter.filter("there will be rain")).getCategory());
        List<String> texts = TextFilter.filter("there will be rain");
        texts.add("com+whatsapp");
        texts.add("COMMUNICATION");
        System.out.println(classifier.classify(texts).getCategory());
        // Tests a list with no text words, as when a notification's filtered text comes out empty.
        List<String> empty_texts = new ArrayList<>();
        empty_texts.add("com+whatsapp");
        empty_texts.add("COMMUNICATION");
        System.out.println(classifier.classify(empty_texts).getCategory());
    }
}
