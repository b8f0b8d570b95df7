package tv.belsario.utils;

/**
 * A command that stands for other commands run together.
 */
public abstract class MetaCommand extends Command<Boolean> {
}
