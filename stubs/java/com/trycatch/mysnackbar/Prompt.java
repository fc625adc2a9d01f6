// Stand-in for the TSnackbar library (com.trycatch.mysnackbar.Prompt), which no registry serves:
// the prompt style, which sets the bar's background colour.
package com.trycatch.mysnackbar;

public enum Prompt {
    WARNING(0xFFFFA726);

    final int backgroundColor;

    Prompt(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }
}
