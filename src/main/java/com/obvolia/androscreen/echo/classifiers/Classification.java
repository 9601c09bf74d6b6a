package com.obvolia.androscreen.echo.classifiers;

import java.io.Serializable;
import java.util.Collection;

/**
 * The result of a classification: the features given, the chosen category and its probability.
 */
public class Classification<T, K> implements Serializable {
	private static final long serialVersionUID = 1L;

	private final Collection<T> featureset;
	private final K category;
	private final double probability;

	public Classification(Collection<T> featureset, K category, double probability) {
		this.featureset = featureset;
		this.category = category;
		this.probability = probability;
	}

	public Collection<T> getFeatureset() {
		return featureset;
	}

	/** Null when the classifier has learned no category yet. */
	public K getCategory() {
		return category;
	}

	public double getProbability() {
		return probability;
	}
}
