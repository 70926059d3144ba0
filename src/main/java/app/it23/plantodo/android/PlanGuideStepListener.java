/*
 * Handles the create-plan prompt's states: the first press finishes the prompt, and its end starts
 * the create-task guide on the same fragment.
 */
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
        switch (step) {
            case MaterialTapTargetPrompt.STATE_FOCAL_PRESSED:
            case MaterialTapTargetPrompt.STATE_NON_FOCAL_PRESSED:
                if (!started) {
                    started = true;
                    guide.finish();
                }
                return;
            case MaterialTapTargetPrompt.STATE_FINISHED:
            case MaterialTapTargetPrompt.STATE_DISMISSED:
                // Chains only once, only if the user pressed the prompt and only if the fragment
                // is still attached. A prompt finished by ON_PAUSE with no press ends the sequence
                // here.
                if (!finished && started && runnable.fragment.isAdded()) {
                    finished = true;
                    runnable.observer.guideObserver.attachCreateTaskGuide(runnable.fragment);
                }
                return;
        }
    }
}
