/*
 * Stand-in for the platform's compare type of a filter column.
 */
package kd.bos.entity.filter;

public class CompareTypeDto {

    private final String id;

    public CompareTypeDto(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
