/*
 * Runs each submitted task synchronously on the caller's thread. The two shared instances differ
 * only in their type tag, and both switch branches call run directly.
 */
package app.location.wrap;

import java.util.concurrent.Executor;

public final class DirectExecutor implements Executor {
    public final int type;

    public DirectExecutor(int type) {
        this.type = type;
    }

    public static final DirectExecutor directExecutor = new DirectExecutor(0);
    public static final DirectExecutor immediateExecutor = new DirectExecutor(1);

    @Override // java.util.concurrent.Executor
    public final void execute(Runnable runnable) {
        switch (this.type) {
            case 0:
                runnable.run();
                return;
            default:
                runnable.run();
                return;
        }
    }

}
