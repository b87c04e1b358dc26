package com.valnolio.inthegametv.flexi

// Milliseconds elapsed since the batch started
fun batchDelay(batchTimeStart: Long): () -> Long = { System.currentTimeMillis() - batchTimeStart }
