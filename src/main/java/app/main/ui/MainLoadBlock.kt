package app.main.ui

/**
 * The main screen's start-up load. Nothing in the app tells what it loads, so it loads nothing.
 */
class MainLoadBlock
