package com.quaradex;

class QuaraDexController$6 implements Runnable {
    final QuaraDexController controller;

    QuaraDexController$6(QuaraDexController controller) {
        this.controller = controller;
    }

    public void run() {
        // Removes only the cards; the overlay itself stays attached for later cards.
        this.controller.overlay.removeAllViews();
    }
}
