package com.obvolia.androscreen.echo.classifiers;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Collection;
import java.util.HashMap;
import java.util.Set;

/**
 * Counts which features were learned under which category. Subclasses decide how to classify.
 * Serialized as the saved model, so every field is Serializable.
 */
public abstract class Classifier<T, K> implements IFeatureProbability<T, K>, Serializable {
	private static final long serialVersionUID = 1L;

	/** Weight and probability assumed for a feature before it is seen (smoothing). */
	private static final double ASSUMED_WEIGHT = 1.0;
	private static final double ASSUMED_PROBABILITY = 0.5;

	/** category -> feature -> times learned together */
	private final HashMap<K, HashMap<T, Integer>> featureCountPerCategory = new HashMap<K, HashMap<T, Integer>>();
	/** feature -> times learned in any category */
	private final HashMap<T, Integer> totalFeatureCount = new HashMap<T, Integer>();
	/** category -> times learned */
	private final HashMap<K, Integer> totalCategoryCount = new HashMap<K, Integer>();

	/**
	 * Learns one example: each feature once under the category, then the category once.
	 */
	public synchronized void learn(K category, Collection<T> features) {
		HashMap<T, Integer> counts = featureCountPerCategory.get(category);
		if (counts == null) {
			counts = new HashMap<T, Integer>();
			featureCountPerCategory.put(category, counts);
		}
		for (T feature : features) {
			increment(counts, feature);
			increment(totalFeatureCount, feature);
		}
		increment(totalCategoryCount, category);
	}

	/**
	 * Returns the likeliest category for the features; its category is null when nothing was learned.
	 */
	public abstract Classification<T, K> classify(Collection<T> features);

	/** P(feature | category): the share of the category's examples that had the feature; 0 for an unseen category. */
	@Override
	public synchronized double featureProbability(T feature, K category) {
		int categoryCount = categoryCount(category);
		if (categoryCount == 0) return 0;
		return (double) featureCount(feature, category) / categoryCount;
	}

	/**
	 * featureProbability pulled towards 0.5 by how rarely the feature was seen, so an unseen feature
	 * gives 0.5 and never 0.
	 */
	protected synchronized double featureWeighedAverage(T feature, K category) {
		int seen = featureCount(feature);
		double basic = featureProbability(feature, category);
		return (ASSUMED_WEIGHT * ASSUMED_PROBABILITY + seen * basic) / (ASSUMED_WEIGHT + seen);
	}

	/** P(category): the share of all learned examples that had the category. */
	protected synchronized double categoryProbability(K category) {
		int total = 0;
		for (int count : totalCategoryCount.values()) total += count;
		if (total == 0) return 0;
		return (double) categoryCount(category) / total;
	}

	protected synchronized Set<K> getCategories() {
		return totalCategoryCount.keySet();
	}

	private int categoryCount(K category) {
		Integer count = totalCategoryCount.get(category);
		return count == null ? 0 : count;
	}

	private int featureCount(T feature) {
		Integer count = totalFeatureCount.get(feature);
		return count == null ? 0 : count;
	}

	private int featureCount(T feature, K category) {
		HashMap<T, Integer> counts = featureCountPerCategory.get(category);
		if (counts == null) return 0;
		Integer count = counts.get(feature);
		return count == null ? 0 : count;
	}

	private static <E> void increment(HashMap<E, Integer> map, E key) {
		Integer count = map.get(key);
		map.put(key, count == null ? 1 : count + 1);
	}

	/** Saving runs on another thread than learn, so it takes the same lock. */
	private synchronized void writeObject(ObjectOutputStream out) throws IOException {
		out.defaultWriteObject();
	}
}
