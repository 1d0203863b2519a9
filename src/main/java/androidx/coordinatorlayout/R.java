package androidx.coordinatorlayout;

public final class R {
  private R() {}
  
  public static final class attr {
    private attr() {}
    
    public static int coordinatorLayoutStyle = 0x7f030094;
    
    public static int keylines = 0x7f030101;
    
    public static int layout_anchor = 0x7f030107;
    
    public static int layout_anchorGravity = 0x7f030108;
    
    public static int layout_behavior = 0x7f030109;
    
    public static int layout_dodgeInsetEdges = 0x7f030138;
    
    public static int layout_insetEdge = 0x7f030142;
    
    public static int layout_keyline = 0x7f030143;
    
    public static int statusBarBackground = 0x7f0301d8;
  }
  
  public static final class id {
    private id() {}
    
    public static int bottom = 0x7f08005a;
    
    public static int end = 0x7f080095;
    
    public static int left = 0x7f0800b9;
    
    public static int none = 0x7f0800d7;
    
    public static int right = 0x7f0800f1;
    
    public static int start = 0x7f08011a;
    
    public static int top = 0x7f08013b;
  }
  
  public static final class style {
    private style() {}
    
    public static int Widget_Support_CoordinatorLayout = 0x7f0f018b;
  }
  
  public static final class styleable {
    private styleable() {}
    
    public static int[] CoordinatorLayout = {
        0x7f030101, 0x7f0301d8
      };
    
    public static int[] CoordinatorLayout_Layout;
    
    public static int CoordinatorLayout_Layout_android_layout_gravity = 0;
    
    public static int CoordinatorLayout_Layout_layout_anchor = 1;
    
    public static int CoordinatorLayout_Layout_layout_anchorGravity = 2;
    
    public static int CoordinatorLayout_Layout_layout_behavior = 3;
    
    public static int CoordinatorLayout_Layout_layout_dodgeInsetEdges = 4;
    
    public static int CoordinatorLayout_Layout_layout_insetEdge = 5;
    
    public static int CoordinatorLayout_Layout_layout_keyline = 6;
    
    public static int CoordinatorLayout_keylines = 0;
    
    public static int CoordinatorLayout_statusBarBackground = 1;
    
    static {
      CoordinatorLayout_Layout = new int[] {
          16842931, 0x7f030107, 0x7f030108, 0x7f030109, 0x7f030138, 0x7f030142, 0x7f030143
        };
    }
  }
}
