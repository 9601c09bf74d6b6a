package com.obvolia.androscreen.echo.admediator;

/**
 * Receives a batch of ad units from getAdUnits; no provider serves batches yet, so it has no
 * methods.
 */
public interface IAdBatchResponseCallback
{
}
