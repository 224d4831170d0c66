/*
 * Scans the classpath under the kr.co.prilero package for candidate component classes and prints
 * each class name found to standard output. It runs as a Runnable and keeps no state between runs.
 */
package kr.co.prilero.launcher.plugin;

import java.util.Set;

import kr.co.prilero.core.control.annotation.AComponentBean;

import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.context.annotation.ClassPathScanningCandidateComponentProvider;
import org.springframework.core.type.filter.AnnotationTypeFilter;

public class ContextLoader implements Runnable {
  @Override
  public void run() {
    // Bean 후보를 찾기 위한 클래스패스 스캐너 생성
    ClassPathScanningCandidateComponentProvider scanner = new ClassPathScanningCandidateComponentProvider(true);

    // The true constructor argument keeps Spring's default component filters, so classes annotated
    // with AComponentBean are found in addition to those the defaults already match.
    scanner.addIncludeFilter(new AnnotationTypeFilter(AComponentBean.class));

    // 결과값을 set에 저장.
    Set<BeanDefinition> beans = scanner.findCandidateComponents("kr.co.prilero");

    // 나오는 객체 결과값들을 콘솔로 출력함.
    for (BeanDefinition bd : beans) {
      System.out.println(bd.getBeanClassName());
    }
  }
}
