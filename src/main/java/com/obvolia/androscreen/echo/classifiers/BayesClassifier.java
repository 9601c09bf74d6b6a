package com.obvolia.androscreen.echo.classifiers;

import java.util.Collection;

/**
 * Naive Bayes: picks the category with the highest P(category) times the product of the smoothed
 * feature probabilities. Scores are summed as logarithms, so many features do not underflow.
 */
public class BayesClassifier<T, K> extends Classifier<T, K> {
	private static final long serialVersionUID = 1L;

	public BayesClassifier() {
	}

	/** log P(category) + sum of log P(feature | category), smoothed. */
	private double logScore(Collection<T> features, K category) {
		double score = Math.log(categoryProbability(category));
		for (T feature : features) {
			score += Math.log(featureWeighedAverage(feature, category));
		}
		return score;
	}

	/**
	 * The probability returned is the best category's share of all categories' scores.
	 */
	@Override
	public synchronized Classification<T, K> classify(Collection<T> features) {
		K best = null;
		double bestScore = Double.NEGATIVE_INFINITY;
		for (K category : getCategories()) {
			double score = logScore(features, category);
			if (best == null || score > bestScore) {
				best = category;
				bestScore = score;
			}
		}
		if (best == null) return new Classification<T, K>(features, null, 0);

		double sum = 0;
		for (K category : getCategories()) {
			sum += Math.exp(logScore(features, category) - bestScore);
		}
		return new Classification<T, K>(features, best, 1 / sum);
	}
}
