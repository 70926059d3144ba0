package app.it23.plantodo.android;

import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt;

class PlanGuideStepListener implements MaterialTapTargetPrompt.PromptStateChangeListener {

    final PlanGuideRunnable runnable;
    boolean started;
    boolean finished;

    PlanGuideStepListener(PlanGuideRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void onPromptStateChanged(MaterialTapTargetPrompt guide, int step) {
        // Numeric states reported by the prompt
        switch (step) {
            case 3:
            case 8:
                if (!started) {
                    started = true;
                    guide.finish();
                }
                return;
            case 4:
            case 6:
                // The create-task guide is chained only once, only after state 3 or 8 was seen,
                // and only if the fragment reports ready. Otherwise the chain stops here.
                if (!finished && started && runnable.fragment.isAdded()) {
                    finished = true;
                    runnable.observer.guideObserver.attachCreateTaskGuide(runnable.fragment);
                }
                return;
        }
    }
}
