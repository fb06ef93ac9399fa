package unnamed;

public final class JobHooks {
    private JobHooks() {
    }

    /**
     * Adds a completion handler to the job. On a job that is already final, the handler runs at
     * once when now is set, and the returned registration does nothing.
     */
    public static CompletionRegistration registerHandler(BaseJob job, boolean now, CompletionTask task) {
        while (true) {
            Object s = BaseJob.STATE.get(job);
            if (!(s instanceof IncompleteState)) {
                if (now) {
                    task.invoke(s);
                }
                return new CompletionRegistration(null, task);
            }
            AlwaysTrueValue list = ((IncompleteState) s).getList();
            if (list == null) {
                BaseJob.STATE.compareAndSet(job, s, new AlwaysTrueValue());
                continue;
            }
            CompletionRegistration registration = new CompletionRegistration(list, task);
            // Under the list's lock a completing job cannot take its snapshot in between.
            synchronized (list) {
                if (BaseJob.STATE.get(job) == list) {
                    list.addLast(registration);
                    return registration;
                }
            }
        }
    }
}
