/* Stand-in of the game API: steps of a game test run one after another over the ticks; a step that waits is retried each tick until its checks hold. */
package net.minecraft.gametest.framework;

import java.util.ArrayDeque;
import java.util.Deque;

import net.minecraft.network.chat.Component;

public class GameTestSequence {
    private final GameTestHelper helper;
    private final Deque<Step> steps = new ArrayDeque<>();
    /** The tick the last step finished on (or the sequence began). */
    private int lastTick;

    private record Step(Runnable body, boolean retry) {
    }

    GameTestSequence(GameTestHelper helper) {
        this.helper = helper;
        this.lastTick = helper.tick;
    }

    public GameTestSequence thenIdle(int ticks) {
        return thenWaitUntil(() -> {
            if (helper.tick < lastTick + ticks) throw new GameTestAssertException(Component.literal("idling"), helper.tick);
        });
    }

    /** Runs once; a failed check fails the test. */
    public GameTestSequence thenExecute(Runnable body) {
        steps.add(new Step(body, false));
        return this;
    }

    /** Retried each tick while a check fails. */
    public GameTestSequence thenWaitUntil(Runnable body) {
        steps.add(new Step(body, true));
        return this;
    }

    public void thenSucceed() {
        thenExecute(helper::succeed);
    }

    /** Runs the steps due this tick; a failed check of a waiting step waits for the next tick. */
    void tick() {
        while (!steps.isEmpty()) {
            Step step = steps.peek();
            try {
                step.body().run();
            } catch (GameTestAssertException e) {
                if (!step.retry()) throw e;
                helper.lastCheck = e;
                return;
            }
            steps.poll();
            lastTick = helper.tick;
        }
    }
}
