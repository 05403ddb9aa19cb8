package com.melsanex.platform.service; public class SnapshotRequestListener { /*H10PLACEHOLDER*/ }
