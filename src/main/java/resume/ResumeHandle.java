package resume;

/** What a step hands on to the step that resumes it. */
public interface ResumeHandle {
}
