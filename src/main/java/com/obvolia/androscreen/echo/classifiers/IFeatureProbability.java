/*
 * Contract returning a double score for a feature under a category.
 */
package com.obvolia.androscreen.echo.classifiers;

public interface IFeatureProbability<T, K> {
    double featureProbability(T feature, K category);
}
