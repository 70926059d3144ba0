package app.it23.plantodo.system.viewmodel;

/**
 * One pending edit: the value before the first edit and the value to save.
 */
class Change<T> {
    final T oldValue;
    T newValue;

    Change(T oldValue, T newValue) {
        this.oldValue = oldValue;
        this.newValue = newValue;
    }
}
