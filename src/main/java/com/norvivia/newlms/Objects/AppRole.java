/*
 * Holds one role string and answers role questions by a substring search in it, so a single string
 * can grant several roles. An admin role passes every check except hasNoRoleInFusionMobile.
 */
package com.norvivia.newlms.Objects;

public class AppRole {

   public static final String MARKETER = "MARKETER" ;

   public static final String ADMIN = "ADMIN" ;

   public static final String EDITOR = "EDITOR" ;

   public static final String AGENT = "AGENT" ;

   public static final String TEACHER = "TEACHER";

   public static final String NONE = "";


   public static final String PARTNER = "PARTNER" ;

   private String roleInFusionMobile = "" ;


   public AppRole(){
       setRoleInFusionMobile("") ;
   }

   public AppRole(String role){
       setRoleInFusionMobile(role) ;
   }

    public String getRoleInFusionMobile() {
        return roleInFusionMobile;
    }

    public void setRoleInFusionMobile(String roleInFusionMobile) {
        this.roleInFusionMobile = roleInFusionMobile;
    }

    public boolean isAdmin(){

       // Because contains is used, "EDITOR,TEACHER" passes both isEditor and isTeacher, and any
       // string holding ADMIN, such as "SUPERADMIN", counts as admin; a null role throws
       // NullPointerException in every check.
       return getRoleInFusionMobile().contains(ADMIN) ;

    }

    public boolean isEditor(){

        return getRoleInFusionMobile().contains(EDITOR) || isAdmin() ;

    }

   public boolean isMarketer(){

       return getRoleInFusionMobile().contains(MARKETER) || isAdmin() ;

   }

   public boolean isAgent(){

       return getRoleInFusionMobile().contains(AGENT) || isAdmin() ;

   }

   public boolean isTeacher(){

       return getRoleInFusionMobile().contains(TEACHER) || isAdmin() ;

   }

   public boolean isTeacherOrEditor(){

       return getRoleInFusionMobile().contains(TEACHER) || getRoleInFusionMobile().contains(EDITOR)
               || isAdmin() ;

   }

    public boolean hasNoRoleInFusionMobile(){

        // Only the exact empty string counts as no role; " " is neither none nor any named role.
        return getRoleInFusionMobile().equals(NONE) ;

    }




}
