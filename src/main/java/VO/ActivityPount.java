/*
 * Plain holder for one graph node: short window name and x, y position.
 */
package VO;

/*
 * 用于输出图结构视图中的activity属性，每个activity的活动方位、活动名称
 */
public class ActivityPount {
    public String name;
    public int x; //活动方位
    public int y;
}
