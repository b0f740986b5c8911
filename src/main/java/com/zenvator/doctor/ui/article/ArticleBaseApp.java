/*
 * Empty subclass of EducationFragment that adds no members or behavior of its own.
 */
package com.zenvator.doctor.ui.article;

import com.zenvator.education.fragment.EducationFragment;

public class ArticleBaseApp extends EducationFragment{

}
